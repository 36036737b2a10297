/*
 * Maps each FilterType to a GPUImage filter in one of three ways. Some looks are a single library
 * or project filter with fixed parameters. Others are a FilterChain that applies several filters
 * in the order given. The rest are blends or curves built from asset files by the Outline helpers.
 * A null type, NOFILTER and any unmatched type all get a plain GPUImageFilter, which draws the
 * photo unchanged.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.BrightnessFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ContrastFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ToneFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.WarmthFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.vignette.VignetteFilter;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.gpufilter.EmbossFilter;
import star.weddinganniversary.photoframe.photoframe.gpufilter.ToneCurveFilter;

/**
 * Builds the filter of each FilterType from GPUImage's filters and the project's own.
 */
public class GPUFilterFactory {
    /**
     * This curve file is shared by CURVE and RETRO.
     */
    public static final String CURVE_ASSET = "filter/curve/curve.acv";

    /**
     * Returns a new filter on every call: running a filter destroys it, and releasing it recycles
     * the bitmaps it was given.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType filterType) {
        // A fresh empty list on each call, passed twice to the Outline helper in FADED, CURVE,
        // RETRO, AGED, GRUNGE, DUST and PAPER; the other cases ignore it.
        LinkedList<GPUImageFilter> filters = new LinkedList<>();
        if (filterType == null) {
            return new GPUImageFilter();
        }
        switch (filterType) {
            case OVERLAY_TEXTURE:
            case OVERLAY_NOISE:
                // Both overlay kinds give the same blend with a 0.4 mix. No second image is set on
                // it here.
                return new GPUImageAlphaBlendFilter(0.4f);
            case GRAY:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case NOIR:
                // Grayscale first, then contrast 1.4, the top of ContrastFilter's range.
                return chain(new GPUImageGrayscaleFilter(), new ContrastFilter(1.4f));
            case WARM:
                // GPUImage's white balance is neutral at 5000, so 6500 shifts the photo warm and
                // 4000 shifts it cool; the tint stays 0.
                return new GPUImageWhiteBalanceFilter(6500.0f, 0.0f);
            case COOL:
                return new GPUImageWhiteBalanceFilter(4000.0f, 0.0f);
            case GOLDEN:
                // Multiplies red by 1.1, keeps green and scales blue by 0.8.
                return new WarmthFilter(1.1f, 1.0f, 0.8f);
            case VIVID:
                return new GPUImageVibranceFilter(0.8f);
            case POP:
                // ToneFilter adds its value to 1, so 0.4 gives saturation 1.4; contrast 1.15
                // follows.
                return chain(new ToneFilter(0.4f), new ContrastFilter(1.15f));
            case PASTEL:
                // Saturation 1 - 0.4 = 0.6, then every channel is raised by 0.08.
                return chain(new ToneFilter(-0.4f), new BrightnessFilter(0.08f));
            case FADED:
                return Outline.addClassFilter(context, "filter/curve/fade.png", ToneCurveFilter.class, filters, filters);
            case MATTE:
                GPUImageToneCurveFilter matte = new GPUImageToneCurveFilter();
                // Lifts black to 0.15, keeps mid grey at 0.5 and caps white at 0.9, which flattens
                // the tones.
                matte.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.15f), new PointF(0.5f, 0.5f), new PointF(1.0f, 0.9f)});
                return matte;
            case CURVE:
                return Outline.addAssetFilter(context, CURVE_ASSET, filters, filters);
            case VINTAGE:
                // Sepia at 0.6 intensity, then a vignette starting at 0.4.
                return chain(new GPUImageSepiaToneFilter(0.6f), vignette(0.4f));
            case RETRO:
                return Outline.addAmountAndAssetFilters(0.8f, filters, context, CURVE_ASSET, filters);
            case AGED:
                // AGED, GRUNGE, DUST and PAPER differ only in their asset and blend class: soft
                // light, overlay, screen and multiply.
                return Outline.addClassFilter(context, "overlay/texture/vintage_1.jpg", GPUImageSoftLightBlendFilter.class, filters, filters);
            case EMBOSS:
                // RELIEF is the same emboss at half the intensity.
                return new EmbossFilter(1.0f);
            case RELIEF:
                return new EmbossFilter(0.5f);
            case SKETCH:
                return new GPUImageSketchFilter();
            case HUE_90:
                // The hue is rotated by the given number of degrees.
                return new GPUImageHueFilter(90.0f);
            case HUE_180:
                return new GPUImageHueFilter(180.0f);
            case HUE_270:
                return new GPUImageHueFilter(270.0f);
            case BRIGHT:
                // Exposure scales the colour by 2 to that power: 0.4 gives about ×1.32 and -0.4
                // about ×0.76.
                return new GPUImageExposureFilter(0.4f);
            case DARK:
                return new GPUImageExposureFilter(-0.4f);
            case HAZE:
                // Haze distance 0.2 with slope 0.
                return new GPUImageHazeFilter(0.2f, 0.0f);
            case LOMO:
                // Contrast 1.3, then saturation 1.3, then a vignette from 0.35, the strongest
                // start used here.
                return chain(new ContrastFilter(1.3f), new ToneFilter(0.3f), vignette(0.35f));
            case DUSK:
                // Tints toward RGB (1, 0.6, 0.3) at 0.6 intensity, then adds a vignette from 0.45.
                return chain(new GPUImageMonochromeFilter(0.6f, new float[]{1.0f, 0.6f, 0.3f, 1.0f}), vignette(0.45f));
            case NIGHT:
                // Tints toward RGB (0.3, 0.4, 1) at 0.7 intensity, then darkens by about ×0.81 (2
                // to the power -0.3).
                return chain(new GPUImageMonochromeFilter(0.7f, new float[]{0.3f, 0.4f, 1.0f, 1.0f}), new GPUImageExposureFilter(-0.3f));
            case GRUNGE:
                return Outline.addClassFilter(context, "overlay/noise/overlay_1.jpg", GPUImageOverlayBlendFilter.class, filters, filters);
            case DUST:
                return Outline.addClassFilter(context, "overlay/noise/overlay_2.jpg", GPUImageScreenBlendFilter.class, filters, filters);
            case PAPER:
                return Outline.addClassFilter(context, "overlay/texture/vintage_2.jpg", GPUImageMultiplyBlendFilter.class, filters, filters);
            default:
                // Reached by NOFILTER, the one enum constant with no case above.
                return new GPUImageFilter();
        }
    }

    /**
     * The varargs are copied into a new LinkedList, because FilterChain keeps the list it is given
     * and Arrays.asList is only a fixed-size view of the array.
     */
    private static FilterChain chain(GPUImageFilter... filters) {
        return new FilterChain(new LinkedList<>(Arrays.asList(filters)));
    }

    /**
     * A lower start means a stronger vignette; the default start of 0.75 shows none.
     */
    private static VignetteFilter vignette(float start) {
        VignetteFilter vignetteFilter = new VignetteFilter();
        vignetteFilter.setVignette(start);
        return vignetteFilter;
    }
}
