package star.weddinganniversary.photoframe.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PointUtils {
    /**
     * Returns the bitmap's four corners mapped through matrix, as x,y pairs: top-left, top-right,
     * bottom-left, bottom-right. An identity matrix on a 100x50 bitmap gives
     * {0,0,100,0,0,50,100,50}.
     */
    public static float[] getBitmapPoints(Bitmap dst, Matrix matrix) {
        float[] point = new float[8];
        matrix.mapPoints(point, new float[]{(float) 0, (float) 0, (float) dst.getWidth(), (float) 0, (float) 0, (float) dst.getHeight(), (float) dst.getWidth(), (float) dst.getHeight()});
        return point;
    }
}
