/*
 * Builds a 3x3 convolution filter whose kernel comes from a single strength value; the constructor
 * only stores strength, and the kernel is set once onInitialized calls setStrength.
 */
package star.weddinganniversary.photoframe.photoframe.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;

public class EmbossFilter extends GPUImage3x3ConvolutionFilter {
    public float strength;

    public EmbossFilter() {
        this(1.0f);
    }

    public EmbossFilter(float strength) {
        this.strength = strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
        // With strength 1 the rows are -2 -1 0, -1 1 1 and 0 1 2; the entries sum to 1 for any
        // strength, so flat areas keep their color.
        float negative = -strength;
        // Emboss kernel scaled by the strength
        setConvolutionKernel(new float[]{negative * 2.0f, negative, 0.0f, negative, 1.0f, strength, 0.0f, strength, strength * 2.0f});
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(this.strength);
    }

    public float getStrength() {
        return this.strength;
    }
}
