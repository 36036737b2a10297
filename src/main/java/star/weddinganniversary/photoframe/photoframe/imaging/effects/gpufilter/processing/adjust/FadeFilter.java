package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Lifts the shadows by the fade value (0..1); shadows 0 with highlights 1 leave the photo unchanged.
 */
public class FadeFilter extends GPUImageHighlightShadowFilter {

    public FadeFilter(float fade, float highlights) {
        super(fade, highlights);
    }

    public void setFade(float fade) {
        setShadows(fade);
    }
}
