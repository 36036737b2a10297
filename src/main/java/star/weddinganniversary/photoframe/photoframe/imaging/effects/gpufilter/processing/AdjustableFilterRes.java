/*
 * Keeps a source bitmap, a filter type and an intensity, and caches the GPU-filtered result of
 * applying them. Setters update both the parent and the local fields. applyConfig starts
 * asynchronous filtering only when no usable cached result exists, and PostFilterListener stores
 * the finished bitmap and forwards it to the caller's callback. release recycles the cache, so the
 * next applyConfig filters again.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.BitmapFilterCallback;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

public class AdjustableFilterRes extends GPUFilterRes {
    public Bitmap _source = null;
    public FilterType _filterType = FilterType.NOFILTER;
    public Bitmap _filteredBitmap = null;

    public void setIntensity(int intensity) {
        this.mIntensity = intensity;
    }

    /**
     * Intensity is a percentage: filterWithType divides it by 100 before handing it to the filter.
     */
    public int mIntensity = 100;
    @Override
    public void release ( ) {
        super.release() ;
        // filtered result
        if(_filteredBitmap != null && !_filteredBitmap.isRecycled()){
            _filteredBitmap.recycle();
        }
        // Clearing the reference, not only recycling, lets applyConfig's null check trigger a
        // fresh filter pass.
        _filteredBitmap = null ;
    }
    @Override
    public FilterType getFilterType ( ) {
        super.getFilterType ( ) ;
        return _filterType ;
    }
    public int getIntensity ( ) {
        return mIntensity ;
    }
  @Override
    public void setFilterType ( FilterType filter_type ) {
        super.setFilterType(filter_type ) ;

        _filterType = filter_type ;
    }
    @Override
    public void setSourceBitmap ( Bitmap bmp ) {
        super.setSourceBitmap (bmp ) ;
      _source = bmp ;
    }



    //	_______________________________________________ applyConfig _______________________________________________
    @Override
    public void applyConfig ( final BitmapFilterCallback cb ) {
        // A cached result is reused as is; changing the type or intensity alone does not clear it.
        if((_filteredBitmap == null) || _filteredBitmap.isRecycled()) {
            try {
                synchronized (_source) {
                    filterWithType(context, _source, _filterType, mIntensity, new PostFilterListener( cb ));
                }
            }
            catch (Exception e) {
            	
            }
        }

        Log.d("asyncFilterForType ", " "+_source+"__"+_filterType+"___"+mIntensity ) ;
        // Runs right after the asynchronous request is queued, so the callback first sees the
        // current cache, which is null on a first run.
        cb.onBitmapFiltered( _filteredBitmap );
    }
    public class PostFilterListener implements OnPostFilteredListener{
          public BitmapFilterCallback cb;
        public PostFilterListener(BitmapFilterCallback optionCallback){
          	cb = optionCallback;
        }
        @Override
        public void onPostFiltered ( Bitmap data ) {
            // Storing the result here is what lets later applyConfig calls skip filtering.
            _filteredBitmap = data ;
           cb.onBitmapFiltered( _filteredBitmap );
        }
    }
    public static void filterWithType ( Context ctx, Bitmap source, FilterType filterType, int intensity, OnPostFilteredListener onPostFilteredListener ) {
        Log.d("asyncFilterForType ", "4444444  "+source+"__"+GPUFilter.createFilter(ctx, filterType)) ;
        GPUImageFilter filter = GPUFilter.createFilter(ctx, filterType) ;
        // Maps the percentage to a float scale, for example 75 becomes 0.75f.
        GPUFilter.setIntensity(filter, intensity / 100.f) ;
         GPUFilter.filterBitmapAsync(source, filter, onPostFilteredListener) ;
    }
}
