/*
 * Holds a list of image layers and one shared matrix. One-finger drags rotate and scale the matrix
 * about the view centre, and two-finger drags pan an offset. setSize must run before any touch
 * update, because it creates the pivot and the starting diagonal that updateRotationAndScale
 * reads. Subclasses supply drawContent and may redirect rotate and scale.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TransformableOverlay {
    /**
     * Drag components are multiplied by width over this value before their distance is measured,
     * so at 800 pixels wide they pass unchanged.
     */
    public static final float REFERENCE_SIZE = 800.0f;
    public float height;
    public List<ImageLayer> layers = new ArrayList();
    public PointF lastTouch;
    public Matrix matrix = new Matrix();
    public PointF offset = new PointF();
    public PointF pivot;
    public boolean secondPointerDown;
    public PointF touchPoint = new PointF();
    public float width;
    public double angle;
    /**
     * Holds -1 until setSize, then the last drag distance. Each scale step divides the new
     * distance by it, so successive steps multiply out to newest over first.
     */
    public double diagonal = -1.0;

    public abstract void drawContent(Canvas canvas);

    public void setSize(int w, int h) {
        this.pivot = new PointF();
        this.width = (float) w;
        this.height = (float) h;
        this.pivot.x = this.width / 2.0f;
        this.pivot.y = this.height / 2.0f;
        // Half the diagonal: an 800x600 size gives pivot (400, 300) and diagonal 500.
        this.diagonal = Math.sqrt((double) ((this.pivot.x * this.pivot.x) + (this.pivot.y * this.pivot.y)));
        Iterator it = this.layers.iterator();
        while (it.hasNext()) {
            ImageLayer l = (ImageLayer) it.next();
            l.setWidth(w);
            l.setHeight(h);
        }
    }

    public void draw(Canvas canvas) {
        // The anti-alias and bitmap-filter flags are added to every paint used in this draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawContent(canvas);
    }

    public void setTouchPoint(float x, float y) {
        this.touchPoint.set(x, y);
        // Setting the point this way rotates and scales exactly as a one-finger drag to it would.
        updateRotationAndScale(this.touchPoint.x, this.touchPoint.y);
    }

    public PointF getOffset() {
        return this.offset;
    }

    /**
     * A move with two pointers pans; with one it rotates and scales.
     */
    public void onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (this.secondPointerDown) {
                        if (this.lastTouch == null) {
                            // The first move after a second finger lands only records pointer 0,
                            // so the pan starts without a jump.
                            this.lastTouch = new PointF(event.getX(0), event.getY(0));
                            return;
                        }
                        this.offset.x += event.getX(0) - this.lastTouch.x;
                        this.offset.y += event.getY(0) - this.lastTouch.y;
                        // touchPoint moves by the same delta as offset, so its place relative to
                        // the panned centre is kept.
                        this.touchPoint.x += event.getX(0) - this.lastTouch.x;
                        this.touchPoint.y += event.getY(0) - this.lastTouch.y;
                        this.lastTouch.set(event.getX(0), event.getY(0));
                        return;
                    }
                    this.touchPoint.set(event.getX(), event.getY());
                    updateRotationAndScale(this.touchPoint.x, this.touchPoint.y);
                    return;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each two-finger pan starts afresh from its own first move.
                    this.secondPointerDown = true;
                    this.lastTouch = null;
                    return;
                case MotionEvent.ACTION_POINTER_UP:
                    this.secondPointerDown = false;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAlphaPercent(int percent) {
        Iterator it = this.layers.iterator();
        while (it.hasNext()) {
            ImageLayer l = (ImageLayer) it.next();
            // Each layer's current alpha is scaled, so calls compound instead of setting an
            // absolute level.
            l.setAlpha((int) (l.getAlpha() * percent / 100.0f));
        }
    }

    // Rotates and scales around the view centre so the point (x, y) follows the touch.
    private void updateRotationAndScale(float x, float y) {
        // dx and dy give the touch relative to the panned centre.
        float dx = (x - this.offset.x) - this.pivot.x;
        float dy = (y - this.offset.y) - this.pivot.y;
        // atan only covers -90..90 degrees. The sign of dx picks the half-plane, so the angle
        // covers a full turn.
        double nAngle = Math.toDegrees(Math.atan(((double) dy) / ((double) dx)));
        // Example: dx = 100 and dy = 100 give 45 + 90 = 135. dx = -100 and dy = 100 give -45 - 90
        // = -135. dx = 0 with dy > 0 divides to infinity, atan gives 90, and the else branch
        // yields 0.
        nAngle = dx > 0.0f ? nAngle + 90.0d : nAngle - 90.0d;
        // Only the change since the previous update is applied, not the absolute angle.
        rotate((float) (this.angle - nAngle), this.width / 2.0f, this.height / 2.0f);
        this.angle = nAngle;
        // dh makes height over dh equal width over 800, so both components get the same factor. At
        // 800x600 they pass unchanged, and a drag of 250 after a diagonal of 500 scales by 0.5.
        float dh = (REFERENCE_SIZE * this.height) / this.width;
        double scaledX = ((double) dx) * ((double) (this.width / REFERENCE_SIZE));
        double scaledY = ((double) dy) * ((double) (this.height / dh));
        double distance = Math.sqrt((scaledY * scaledY) + (scaledX * scaledX));
        float scale = (float) (distance / this.diagonal);
        scale(scale, scale, this.width / 2.0f, this.height / 2.0f);
        this.diagonal = distance;
    }

    public void addLayer(ImageLayer layer) {
        // A null layer is never stored, so the loops over layers need no null checks.
        if (this.layers != null && layer != null) {
            this.layers.add(layer);
        }
    }

    public void rotate(float degrees, float px, float py) {
        this.matrix.postRotate(degrees, px, py);
    }

    public void scale(float sx, float sy, float px, float py) {
        this.matrix.postScale(sx, sy, px, py);
    }

    public void recycle() {
        for (ImageLayer l : this.layers) {
            l.recycle();
        }
    }
}
