package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Scales around mid grey: 0.6..1.4, 1 leaves the photo unchanged.
 */
public class ContrastFilter extends GPUImageContrastFilter {

    public ContrastFilter(float contrast) {
        super(contrast);
    }
}
