package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Scales the red channel by the warmth value (0..1); 1 leaves the photo unchanged.
 */
public class WarmthFilter extends GPUImageRGBFilter {

    public WarmthFilter(float red, float green, float blue) {
        super(red, green, blue);
    }

    public void setWarmth(float warmth) {
        setRed(warmth);
    }
}
