package star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.bitmap;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Recycles the bitmap if it is not already, and returns null for the caller's field.
     */
    public static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }
}
