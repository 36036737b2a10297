package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.graphics.Bitmap;

import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.BitmapFilterCallback;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

/**
 * One entry of a filter list: its FilterType, its image (the thumbnail source, or an overlay's
 * texture) and the thumbnail filtered with its look.
 */
public class GPUFilterRes extends FilterSource {
    public FilterType filterType = FilterType.NOFILTER;
    public Bitmap sourceBitmap;
    public Bitmap icon;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * A new bitmap on each call, since a released filter recycles the bitmap it was given.
     */
    public Bitmap getFilterBitmap() {
        return loadBitmap();
    }

    /**
     * Gives the source (the set bitmap, else the entry's own image) filtered with the entry's look;
     * the result is kept for later calls.
     */
    public void loadIcon(final BitmapFilterCallback callback) {
        if (icon != null && !icon.isRecycled()) {
            callback.onBitmapFiltered(icon);
            return;
        }
        Bitmap source = sourceBitmap != null ? sourceBitmap : loadBitmap();
        if (source == null || filterType == FilterType.NOFILTER) {
            callback.onBitmapFiltered(source);
            return;
        }
        GPUFilter.filterBitmapAsyncForType(context, source, filterType, new OnPostFilteredListener() {
            @Override
            public void onPostFiltered(Bitmap bitmap) {
                icon = bitmap;
                callback.onBitmapFiltered(bitmap);
            }
        });
    }

    public void release() {
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        icon = null;
    }
}
