package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Soft, slightly faded look with muted blues. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFSierraFilter extends GPUImageColorMatrixFilter {
    public IFSierraFilter(Context context) {
        super(1.0f, new float[]{
                0.9f, 0.1f, 0.05f, 0.0f,
                0.1f, 0.85f, 0.05f, 0.0f,
                0.1f, 0.15f, 0.7f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
