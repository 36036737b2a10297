/*
 * Maps a bitmap's four corners through a matrix into eight floats, as x,y pairs: top-left,
 * top-right, bottom-left, bottom-right.
 */
package star.weddinganniversary.photoframe.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PointUtils {
    public static float[] getBitmapPoints(Bitmap bitmap, Matrix matrix) {
        float[] point = new float[8];
        matrix.mapPoints(point, new float[]{0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()});
        return point;
    }
}
