package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

/**
 * Gamma by the amount (0..2); 1 leaves the photo unchanged.
 */
public class AmountFilter extends GPUImageGammaFilter {

    public AmountFilter(float amount) {
        super(amount);
    }

    public void setAmount(float amount) {
        setGamma(amount);
    }
}
