package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.Log;

import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

/**
 * Filters a bitmap on a new thread and delivers the result on the thread that created the Handler.
 */
public class AsyncSizeProcess {


    public Bitmap sourceBitmap ;
   public OnPostFilteredListener listener ;
   public FilterSource  filterRes;
    public FilterSource maskRes;
    public FilterSource blendRes ;
    public Bitmap resultBitmap = null ;
    public Context context ;

    /**
     * Run process. Task will be runing on the background thread and when ready will post back the result using the listener.
     *
     */
    public static void runProcess(Context ctx, Bitmap src, FilterSource  f_res, FilterSource  m_res, FilterSource  b_res, OnPostFilteredListener listener  ) {
        AsyncSizeProcess job = new AsyncSizeProcess ( ) ;
        job.configure( ctx, src, f_res, m_res, b_res, listener ) ;
        job.start();
    }


    public Paint paint ;

    /**
     * Handler() binds to the Looper of the constructing thread. runProcess must be called from a
     * thread with a Looper, or construction throws.
     */
    public final Handler handler = new Handler ( );
    public class ProcessRunnable implements Runnable {
        @Override
        public void run ( ) {
            try {
                // Defaults to the source, so without a filter resource the listener receives the
                // input unchanged.
                resultBitmap = sourceBitmap;

            	if(sourceBitmap!=null&&filterRes!=null){

            		  // Assumes filterRes is a GPUFilterRes. Any other FilterSource throws
            		  // ClassCastException here, which the catch below logs.
            		  GPUFilterRes filterres = (GPUFilterRes) filterRes;
            		  resultBitmap =  GPUFilter.filterBitmap ( context, sourceBitmap, filterres.getFilterType ( ) );
            	  	}

                handler.post( new ResultRunnable ( ) ) ;
            }
            catch ( Exception e ) {
                // A failed filter is logged and delivers nothing, so the listener never takes the
                // unfiltered source for a result.
                Log.e("AsyncSizeProcess", "filtering failed", e);
            }
        }

        /**
         * Post back the resulting bitmap through the handler.
         */
        public class ResultRunnable implements Runnable {
            @Override
            public void run ( ) {
                if(listener != null)listener.onPostFiltered( resultBitmap ) ;
            }
        }
    }
    /**
     * Configure the process with given parameters.
     */
    public void configure (
            Context  ctx, Bitmap src, FilterSource  f_res, FilterSource  m_res, FilterSource  b_res, OnPostFilteredListener listener ) {
        this.context = ctx ;
        this.sourceBitmap = src ;
        this.filterRes = f_res ;
        this.maskRes = m_res ;
        this.blendRes = b_res ;
        this.listener = listener ;
        this.paint = new Paint ( );
        this.paint.setAntiAlias( true ) ;
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.DST_ATOP) );
    }
    public void start ( ) {
        Thread processThread = new Thread (new ProcessRunnable ( ) ) ;
        processThread.start ( ) ;
    }

}
