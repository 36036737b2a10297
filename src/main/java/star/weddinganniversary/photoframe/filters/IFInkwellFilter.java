package star.weddinganniversary.photoframe.filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Black and white: every channel takes the luminance. Each row gives one output channel (r, g, b, a) from the input r, g, b, a. */
public class IFInkwellFilter extends GPUImageColorMatrixFilter {
    public IFInkwellFilter(Context context) {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.299f, 0.587f, 0.114f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        });
    }
}
