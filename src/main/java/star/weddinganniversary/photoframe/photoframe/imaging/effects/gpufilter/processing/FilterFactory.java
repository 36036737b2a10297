package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;

/**
 * Builds filters from asset files: an .acv curve file becomes a tone curve, an image a 512x512
 * lookup table. A missing or unreadable asset gives a filter that leaves the photo unchanged.
 */
public class FilterFactory {

    public static GPUImageFilter createFilter(Context context, String assetPath) {
        if (assetPath.endsWith(".acv")) {
            try (InputStream input = context.getAssets().open(assetPath)) {
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                toneCurveFilter.setFromCurveFileInputStream(input);
                return toneCurveFilter;
            } catch (IOException e) {
                return new GPUImageFilter();
            }
        }
        Bitmap lookup = BitmapLoader.loadFromAsset(context.getResources(), assetPath);
        if (lookup == null) {
            return new GPUImageFilter();
        }
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        lookupFilter.setBitmap(lookup);
        return lookupFilter;
    }

    /**
     * A new filter of the given two-input class, with the asset as its second image.
     */
    public static GPUImageFilter createFilterOfClass(Context context, String assetPath, Class filterClass) {
        Bitmap bitmap = BitmapLoader.loadFromAsset(context.getResources(), assetPath);
        try {
            GPUImageTwoInputFilter filter = (GPUImageTwoInputFilter) filterClass.newInstance();
            if (bitmap != null) {
                filter.setBitmap(bitmap);
                return filter;
            }
        } catch (Exception e) {
            // not a two-input filter class with a public no-argument constructor
        }
        return new GPUImageFilter();
    }
}
