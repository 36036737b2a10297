package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

/**
 * Filters in doInBackground and calls the listener from onPostExecute on the main thread.
 */
public class FilterTask extends AsyncTask<String, Void, Bitmap> {


    public Bitmap bitmap ;

    public OnPostFilteredListener listener;

    public GPUImageFilter filter;



    /**
     * Run process. Task will be running on the background thread and when ready will post back the result using the onPostProcessedListener.
     */
    public static void runAsync(Bitmap bitmap, GPUImageFilter filter, OnPostFilteredListener onPostProcessedListener) {
        FilterTask job = new FilterTask ( ) ;
        job.setParams( bitmap, filter, onPostProcessedListener ) ;
        // Called without arguments. With the default AsyncTask executor, tasks run one after
        // another, so several filter jobs queue up.
        job.execute();
    }



    /**
     * Configure the FilterTask with given parameters.
     */
    public void setParams(Bitmap bitmap, GPUImageFilter filter, OnPostFilteredListener onPostProcessedListener) {
        this.bitmap = bitmap;
        this.filter = filter;
        listener = onPostProcessedListener;
    }

    /**
     * Run on background.
     *
     * @param strings the strings
     * @return the bitmap
     */
    @Override
    public Bitmap doInBackground(String... strings) {

        // The filter is destroyed after use, so the same instance must not be handed to another
        // task.
        return AsyncGpuFliterUtil.filterBitmapIfValid(bitmap, filter) ;
    }

    /**
     * Run on main thread after the process is complete.
     */
    @Override
    public void onPostExecute(Bitmap bitmap) {
        if(listener != null) {
            // Drops the reference to the input bitmap before passing on the result. Without a
            // listener, the reference is kept.
            this.bitmap = null;
            listener.onPostFiltered(bitmap);
        }
    }
}
