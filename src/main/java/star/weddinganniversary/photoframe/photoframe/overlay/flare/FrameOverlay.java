/*
 * Draws its image layers rotated on the canvas about the centre shifted by the pan offset, then
 * draws a separate frame bitmap unrotated at the touch point. Rotation from the base class's touch
 * handling is collected into rotationAngle instead of the shared matrix. Scaling still goes into
 * the matrix, and drawContent uses both.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Iterator;

public class FrameOverlay extends TransformableOverlay {
    public BitmapOverlay frame;
    public float rotationAngle;

    @Override
    public void setSize(int w, int h) {
        // Keeps the frame the same size as the overlay and its layers.
        super.setSize(w, h);
        if (this.frame != null) {
            this.frame.setWidth(w);
            this.frame.setHeight(h);
        }
    }

    public BitmapOverlay getFrame() {
        return this.frame;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Saving all canvas state lets restoreToCount undo the rotation before the frame is drawn.
        int count = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.rotate(this.rotationAngle, ((float) (canvas.getWidth() / 2)) + this.offset.x, ((float) (canvas.getHeight() / 2)) + this.offset.y);
        Iterator it = this.layers.iterator();
        while (it.hasNext()) {
            ImageLayer layer = (ImageLayer) it.next();
            // Each layer gets its own copy of the matrix with the pan offset added, so the shared
            // matrix itself never holds the offset.
            Matrix m = new Matrix(this.matrix);
            m.postTranslate(this.offset.x, this.offset.y);
            layer.draw(canvas, m);
        }
        canvas.restoreToCount(count);
        if (this.frame != null) {
            if (this.secondPointerDown) {
                this.frame.setPosition(new PointF(this.touchPoint.x + this.offset.x, this.touchPoint.y + this.offset.y));
            }
            this.frame.setPosition(this.touchPoint);
            this.frame.draw(canvas, this.matrix);
        }
    }

    @Override
    public void setAlphaPercent(int percent) {
        super.setAlphaPercent(percent);
        if (this.frame != null) {
            // The frame's current alpha is scaled, so repeated calls compound: 200 at 50 percent
            // becomes 100, then 50.
            this.frame.setAlpha((int) (this.frame.getAlpha() * percent / 100.0f));
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        // The base class passes the old angle minus the new one, so subtracting makes
        // rotationAngle a running total of the touch angle's change.
        this.rotationAngle -= degrees;
    }

    public void scale(float sx, float sy) {
        this.matrix.postScale(sx, sy);
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        this.matrix.postScale(sx, sy, px, py);
    }

    public void setFrame(BitmapOverlay frame) {
        this.frame = frame;
    }

    @Override
    public void recycle() {
        Iterator it = this.layers.iterator();
        while (it.hasNext()) {
            ((ImageLayer) it.next()).recycle();
        }
        if (this.frame != null) {
            this.frame.recycle();
        }
    }
}
