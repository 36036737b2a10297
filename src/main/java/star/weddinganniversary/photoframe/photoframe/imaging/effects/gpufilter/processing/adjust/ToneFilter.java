package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation shifted by the tone value: -0.2..0.2 gives 0.8..1.2, and 0 leaves the photo unchanged.
 */
public class ToneFilter extends GPUImageSaturationFilter {

    public ToneFilter(float tone) {
        super(1.0f + tone);
    }

    public void setTone(float tone) {
        setSaturation(1.0f + tone);
    }
}
