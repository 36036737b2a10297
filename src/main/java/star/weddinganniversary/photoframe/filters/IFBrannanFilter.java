package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Low-saturation metallic look with a yellow cast. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFBrannanFilter extends GPUImageColorMatrixFilter {
    public IFBrannanFilter(Context context) {
        super(1.0f, new float[]{
                0.6f, 0.35f, 0.1f, 0.0f,
                0.3f, 0.6f, 0.1f, 0.0f,
                0.2f, 0.3f, 0.4f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
