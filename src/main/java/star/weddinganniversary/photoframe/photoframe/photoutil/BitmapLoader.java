/*
 * Turns asset paths and resource ids into bitmaps, returning null instead of throwing when the
 * resources are absent or an asset cannot be opened, and recycles bitmaps only once.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from the app's assets and resources.
 */
public class BitmapLoader {

    /**
     * Null when the resources are missing or the asset cannot be read.
     */
    public static Bitmap decodeBitmap(Resources resources, String assetPath) {
        if (resources == null) {
            return null;
        }
        // try-with-resources closes the stream whether decoding succeeds or fails.
        try (InputStream stream = resources.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is logged and swallowed, so callers must check for null.
            return null;
        }
    }

    public static Bitmap loadFromAsset(Resources resources, String assetPath) {
        return decodeBitmap(resources, assetPath);
    }

    public static Bitmap loadFromResource(Resources resources, int id) {
        return resources == null ? null : BitmapFactory.decodeResource(resources, id);
    }

    public static void recycle(Bitmap bitmap) {
        // Skipping bitmaps that are already recycled lets this be called more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
