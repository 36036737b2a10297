package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Warm sepia-like vintage look. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFEarlybirdFilter extends GPUImageColorMatrixFilter {
    public IFEarlybirdFilter(Context context) {
        super(1.0f, new float[]{
                0.45f, 0.6f, 0.15f, 0.0f,
                0.3f, 0.55f, 0.12f, 0.0f,
                0.2f, 0.4f, 0.2f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
