package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Adds the value to each channel: -0.2..0.2, 0 leaves the photo unchanged.
 */
public class BrightnessFilter extends GPUImageBrightnessFilter {

    public BrightnessFilter(float brightness) {
        super(brightness);
    }
}
