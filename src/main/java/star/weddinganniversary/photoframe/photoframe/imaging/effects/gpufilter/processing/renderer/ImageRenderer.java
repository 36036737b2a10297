package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.renderer;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPUImage's renderer, with destroy to free the image it was given.
 */
public class ImageRenderer extends GPUImageRenderer {

    public ImageRenderer(GPUImageFilter filter) {
        super(filter);
    }

    public void destroy() {
        deleteImage();
    }
}
