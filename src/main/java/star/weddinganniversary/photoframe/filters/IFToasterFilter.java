package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Burnt orange look: red raised, blue lowered. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFToasterFilter extends GPUImageColorMatrixFilter {
    public IFToasterFilter(Context context) {
        super(1.0f, new float[]{
                1.2f, 0.1f, 0.0f, 0.0f,
                0.05f, 0.9f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.6f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
