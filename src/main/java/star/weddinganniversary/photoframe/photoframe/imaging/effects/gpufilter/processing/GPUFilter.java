/*
 * Creates a GPUImage filter for a FilterType through GPUFilterFactory, optionally sets its
 * strength, runs it on a bitmap, and then passes the filter to releaseFilter. The synchronous path
 * gets the result straight back from AsyncGpuFliterUtil and releases inside
 * filterBitmapWithFilter. The static async path hands the work to FilterTask and wraps the
 * caller's listener in ReleasingListener, so the release comes when the result is delivered. The
 * instance method filterAsync uses ForwardingListener instead and does not release the filter.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

public class GPUFilter {

    public static Bitmap filterBitmap(Context context, Bitmap bitmap, FilterType filterType) {
        GPUImageFilter filter = createFilter(context, filterType);
        Bitmap filtered = filterBitmapWithFilter(bitmap, filter);
        releaseFilter(filter);
        return filtered;
    }


    public static Bitmap filterBitmapWithIntensity(Context context, Bitmap bitmap, FilterType filterType, float intensity) {
        GPUImageFilter filter = createFilter(context, filterType);
        // Strength is set before filtering so the single pass uses it; for example, 0.5 on a
        // lookup filter sets its intensity to 0.5, and on a group it reaches every child.
        setIntensity(filter, intensity);
        Bitmap filtered = filterBitmapWithFilter(bitmap, filter);
        releaseFilter(filter);
        return filtered;
    }

    public static void filterBitmapAsync(Bitmap bitmap, GPUImageFilter filter, OnPostFilteredListener listener) {
        Log.d("asyncFilterForType ", "111111 " + bitmap);
        // The wrapper ties the release to delivery of the result, since FilterTask still needs the
        // filter until then.
        FilterTask.runAsync(bitmap, filter, new ReleasingListener(filter, listener));
    }

    public static void filterBitmapAsyncForType(Context context, Bitmap bitmap, FilterType filterType, OnPostFilteredListener listener) {
        // The filter created here is released by the wrapper after delivery, and the caller never
        // receives a handle to it.
        filterBitmapAsync(bitmap, createFilter(context, filterType), listener);
    }

    public static Bitmap filterBitmapWithFilter(Bitmap bitmap, GPUImageFilter filter) {
        // Returns whatever AsyncGpuFliterUtil produces; the filter is released before returning,
        // even when the caller passed it in.
        Bitmap filtered = AsyncGpuFliterUtil.filterBitmapIfValid(bitmap, filter);
        releaseFilter(filter);
        return filtered;
    }

    public void filterAsync(Bitmap bitmap, GPUImageFilter filter, OnPostFilteredListener listener) {
        // Unlike filterBitmapAsync, the result is passed on without releasing the filter, so the
        // caller keeps ownership of it.
        FilterTask.runAsync(bitmap, filter, new ForwardingListener(listener));
    }

    public static GPUImageFilter createFilter(Context context, FilterType filterType) {
        Log.d("createFilterForType ", " ");
        return GPUFilterFactory.createFilterForType(context, filterType);
    }

    /**
     * filterType must map to a two-input filter, or the cast throws. A null filter, a null bitmap or a
     * recycled bitmap yields a bare GPUImageFilter instead.
     */
    public static GPUImageFilter createFilterWithBitmap(Context context, FilterType filterType, Bitmap bitmap) {
        GPUImageTwoInputFilter bitmapFilter = (GPUImageTwoInputFilter) GPUFilterFactory.createFilterForType(context, filterType);
        if (bitmapFilter == null || bitmap == null || bitmap.isRecycled()) {
            return new GPUImageFilter();
        }
        // The given bitmap becomes the filter's second input texture.
        bitmapFilter.setBitmap(bitmap);
        return bitmapFilter;
    }

    /**
     * Sets how strongly a look shows: a lookup's intensity, a blend's mix, each filter of a group;
     * other filters have no strength and stay as they are.
     */
    public static void setIntensity(GPUImageFilter filter, float intensity) {
        if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(intensity);
        } else if (filter instanceof GPUImageMixBlendFilter) {
            ((GPUImageMixBlendFilter) filter).setMix(intensity);
        } else if (filter instanceof GPUImageFilterGroup) {
            // The call recurses, so groups nested inside groups get the value at every level.
            for (GPUImageFilter child : ((GPUImageFilterGroup) filter).getFilters()) {
                setIntensity(child, intensity);
            }
        }
    }

    public static void releaseFilter(GPUImageFilter filter) {
        AsyncGpuFliterUtil.recycleFilterBitmaps(filter);
    }

    /** Releases the filter before passing the result on. */
    public static class ReleasingListener implements OnPostFilteredListener {
        public OnPostFilteredListener listener;
        public GPUImageFilter filter;

        public ReleasingListener(GPUImageFilter filter, OnPostFilteredListener listener) {
            this.filter = filter;
            this.listener = listener;
        }

        @Override
        public void onPostFiltered(Bitmap bitmap) {
            // A null listener throws on the next line, after the filter has already been released.
            GPUFilter.releaseFilter(this.filter);
            this.listener.onPostFiltered(bitmap);
        }
    }

    /**
     * A non-static inner class, so it can only be created through a GPUFilter instance, as
     * filterAsync does.
     */
    public class ForwardingListener implements OnPostFilteredListener {
        public OnPostFilteredListener listener;

        public ForwardingListener(OnPostFilteredListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPostFiltered(Bitmap bitmap) {
            this.listener.onPostFiltered(bitmap);
        }
    }
}
