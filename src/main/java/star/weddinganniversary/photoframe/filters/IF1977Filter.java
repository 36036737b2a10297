package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Faded warm pink look. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IF1977Filter extends GPUImageColorMatrixFilter {
    public IF1977Filter(Context context) {
        super(1.0f, new float[]{
                1.0f, 0.15f, 0.1f, 0.0f,
                0.05f, 0.85f, 0.1f, 0.0f,
                0.05f, 0.1f, 0.8f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
