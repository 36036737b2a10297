/*
 * Mutable holder pairing a bitmap with a Matrix and an alpha value; the constructor stores all
 * three as given, and the fields stay publicly writable.
 */
package star.weddinganniversary.photoframe.photoframe.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransform {
    public Bitmap bitmap;
    public Matrix matrix;
    public int alpha;

    public BitmapTransform(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getAlpha() {
        return alpha;
    }
}
