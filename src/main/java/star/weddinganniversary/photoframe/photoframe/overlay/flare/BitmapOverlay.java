/*
 * Draws one bitmap centred on a settable point and rotated about it. position must be set before
 * drawLayer runs, because drawing reads its coordinates.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class BitmapOverlay extends ImageLayer {
    public PointF position;

    public BitmapOverlay(RectF rect, float rotation, int alpha) {
        super(rect, rotation, alpha);
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return this.position;
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix matrix) {
        // The matrix argument is only null-checked; placement comes from the layer's own
        // baseMatrix.
        if (matrix != null && this.bitmap != null && !this.bitmap.isRecycled()) {
            this.paint.setAlpha(this.alpha);
            this.paint.setAntiAlias(true);
            Matrix m = new Matrix(this.baseMatrix);
            float[] values = new float[]{(float) this.bitmap.getWidth(), (float) this.bitmap.getHeight()};
            m.mapPoints(values);
            // When baseMatrix only scales, mapping (width, height) gives the drawn size, so
            // subtracting half of it centres the bitmap: a 200x100 bitmap at scale 0.5 placed at
            // (300, 300) is shifted by (250, 275).
            m.postTranslate(this.position.x - (values[0] / 2.0f), this.position.y - (values[1] / 2.0f));
            m.postRotate(this.rotation, this.position.x, this.position.y);
            canvas.drawBitmap(this.bitmap, m, this.paint);
        }
    }
}
