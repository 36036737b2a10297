package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Cross-processed look: strong contrast with a green-yellow cast. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFXprollFilter extends GPUImageColorMatrixFilter {
    public IFXprollFilter(Context context) {
        super(1.0f, new float[]{
                1.3f, -0.1f, -0.1f, 0.0f,
                -0.1f, 1.25f, -0.05f, 0.0f,
                -0.1f, -0.1f, 0.9f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
