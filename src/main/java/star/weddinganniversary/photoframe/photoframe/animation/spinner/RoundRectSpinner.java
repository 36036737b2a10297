/*
 * Variant of CircleSpinner that reuses its animators and per-dot arrays but draws rounded bars on
 * a tighter ring, each rotated to point outward.
 */
package star.weddinganniversary.photoframe.photoframe.animation.spinner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectSpinner extends CircleSpinner {
    @Override
    public void drawSpinner(Canvas canvas, Paint paint) {
        float radius = (float) (getBoundsWidth() / 10);

        for (int i = 0; i < 8; i++) {
            canvas.save();
            canvas.translate(computePoint(getBoundsWidth(), getBoundsHeight(), (getBoundsWidth() / 2.5f) - radius, ((double) i) * Math.PI * 2.0d / 8.0d).centerX, computePoint(getBoundsWidth(), getBoundsHeight(), (getBoundsWidth() / 2.5f) - radius, ((double) i) * Math.PI * 2.0d / 8.0d).centerY);
            canvas.scale(this.scales[i], this.scales[i]);
            canvas.rotate((float) (i * 45));

            paint.setAlpha(this.alphas[i]);
            // With width 100, radius is 10 and the ring radius 30; the bar spans -10 to 15 along
            // its rotated axis, with 5-pixel corners.
            canvas.drawRoundRect(new RectF(-radius, (-radius) / 1.5f, 1.5f * radius, radius / 1.5f), 5.0f, 5.0f, paint);
            canvas.restore();
        }
    }
}
