package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.graphics.Bitmap;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.util.BitmapRenderTarget;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.renderer.ImageRenderer;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;

public class AsyncGpuFliterUtil {
    /**
     * Recycles bitmaps held by two-input filters, either a single one or those inside a FilterChain.
     */
    public static void recycleFilterBitmaps(GPUImageFilter filter){
        if (filter instanceof FilterChain) {
            FilterChain fc = (FilterChain) filter;
            List<GPUImageFilter> filters = fc.getFilters();
            for (GPUImageFilter child : filters) {

                if (child instanceof GPUImageTwoInputFilter){
                    Bitmap b = ((GPUImageTwoInputFilter) child).getBitmap();
                    // A null or already recycled bitmap is skipped; the filters after it are still
                    // reached.
                    if (b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }
            }

        } else if (filter instanceof GPUImageTwoInputFilter) {
            Bitmap b = ((GPUImageTwoInputFilter) filter).getBitmap();
            if (b != null && !b.isRecycled()){
                b.recycle();
            }
        }
    }



    /**
     * Returns the input unchanged when filter is null or bmp is null or recycled. Otherwise the
     * filter is destroyed after use and cannot be reused.
     */
    public static Bitmap filterBitmapIfValid ( Bitmap bmp, GPUImageFilter filter ) {
        Bitmap filtered = bmp ;
        if(filter != null) {
            if(filtered != null && !filtered.isRecycled()){
                filtered = filterBitmap(bmp, filter, true) ;
            }
        }
        return filtered ;
    }

    public static Bitmap filterBitmap ( Bitmap bmp, GPUImageFilter filter, boolean release_filter ) {
        if(filter == null) {
            return bmp;
        }
        // render the bitmap through the filter into an off-screen target
        if(bmp != null && !bmp.isRecycled()) {
            // Gives a two-input filter the same rotation and flip flags as the renderer set up below.
            prepareFilter(filter);
            // A filter already set up in a view's GL context is reset, so that it is set up again
            // in the off-screen context below.
            filter.destroy();
            ImageRenderer renderer = new ImageRenderer(filter);

            renderer.setImageBitmap(bmp, false);
            renderer.setRotation(Rotation.NORMAL, false, true);
            // The target matches the source dimensions, so the output has the same size as the
            // input.
            BitmapRenderTarget rt = new BitmapRenderTarget(bmp.getWidth(), bmp.getHeight());
            rt.setInput(renderer);
            // The result is read before the renderer and target are torn down.
            Bitmap bmpRT = rt.getBitmap();
            renderer.destroy();
            rt.release();
            // When release_filter is false, the caller keeps ownership of the filter and must
            // destroy it.
            if (release_filter) {
                filter.destroy();
            }
            return bmpRT;
        }
        return bmp;
    }

    public static void prepareFilter(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            GPUImageTwoInputFilter bitmapFilter = (GPUImageTwoInputFilter) filter;
            bitmapFilter.setRotation(Rotation.NORMAL, false, true);
        }

    }
}
