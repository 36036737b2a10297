/*
 * Checks with JUnit that FilterValueMapper turns 0–100 slider positions into filter parameters by
 * pinning the ends and middle of each range. The middle, the default, must give the filter's
 * neutral value. Contrast gets its own test because its map bends at 50. Fade gets its own test
 * because it falls as the slider rises.
 */
package star.weddinganniversary.photoframe.photoframe.effects.gpufilter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The slider ranges: each adjust slider's default gives its filter's neutral value. */
public class FilterValueMapperTest {
    /**
     * Absolute tolerance for every float check, since slider arithmetic need not land exactly on
     * values such as 0.2.
     */
    private static final float EPS = 1e-4f;

    @Test
    public void slidersMapOntoTheFilterRanges() {
        // 0, 50 and 100 give -0.2, 0 and 0.2, which fits a straight line of 0.004 per slider step.
        assertEquals(-0.2f, FilterValueMapper.brightnessValue(0), EPS);
        assertEquals(0f, FilterValueMapper.brightnessValue(50), EPS);
        assertEquals(0.2f, FilterValueMapper.brightnessValue(100), EPS);
        assertEquals(0f, FilterValueMapper.saturationValue(50), EPS);
        assertEquals(1f, FilterValueMapper.gammaValue(50), EPS);
        assertEquals(2f, FilterValueMapper.gammaValue(100), EPS);
        // warmth: its bar stops at 50, which is the neutral red factor 1
        assertEquals(1f, FilterValueMapper.sharpenValue(50), EPS);
        assertEquals(0f, FilterValueMapper.vignetteValue(0), EPS);
        assertEquals(1f, FilterValueMapper.vignetteValue(100), EPS);
        assertEquals(180f, FilterValueMapper.hueValue(50), EPS);
    }

    @Test
    public void contrastIsHalfAsSteepBelowTheMiddle() {
        // Below 50 the step is 0.004 (25 gives 0.9); above 50 it is 0.008 (100 gives 1.4), so the
        // neutral 1 stays at the middle although the ends are unequal.
        assertEquals(0.8f, FilterValueMapper.contrastValue(0), EPS);
        assertEquals(0.9f, FilterValueMapper.contrastValue(25), EPS);
        assertEquals(1f, FilterValueMapper.contrastValue(50), EPS);
        assertEquals(1.4f, FilterValueMapper.contrastValue(100), EPS);
    }

    @Test
    public void fadeValueRunsDownwardFromNoVignette() {
        // The values run downward: slider 0 gives 0.75 and slider 100 gives 0.3.
        assertEquals(0.75f, FilterValueMapper.fadeValue(0), EPS);
        assertEquals(0.3f, FilterValueMapper.fadeValue(100), EPS);
    }
}
