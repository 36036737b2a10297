package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.vignette;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A black vignette centred on the photo. The start runs from 0.75 (beyond the corners, so none)
 * down to 0.3 (strong); the end stays above it.
 */
public class VignetteFilter extends GPUImageVignetteFilter {

    public VignetteFilter() {
        super(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.75f, 0.8f);
    }

    public void setVignette(float start) {
        setVignetteStart(start);
    }
}
