/*
 * Single-method callback that hands a Bitmap to the implementer.
 */
package star.weddinganniversary.photoframe.photoframe.gpufilter.listener;

import android.graphics.Bitmap;

public interface BitmapFilterCallback {
    void onBitmapFiltered(Bitmap bitmap);
}
