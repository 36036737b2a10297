/*
 * Base Drawable for animated spinners: subclasses supply the drawing and a list of ValueAnimators,
 * and this class runs them. start creates the animators once, attaches the update listeners that
 * subclasses registered in updateListeners, and starts them. Those listeners change subclass state
 * and call redraw, which invalidates the drawable so draw hands the shared paint to drawSpinner.
 * stop ends running animators and strips their listeners, and a later start attaches them again
 * from the map. Size getters read this drawable's own copy of the bounds, taken in onBoundsChange.
 */
package star.weddinganniversary.photoframe.photoframe.animation.spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SpinnerBase extends Drawable implements Animatable {
    /**
     * Shared empty rectangle used until onBoundsChange runs, so width and height read 0 rather
     * than failing.
     */
    public static final Rect EMPTY_BOUNDS = new Rect();
    public ArrayList<ValueAnimator> animators;
    public boolean initialized;
    /**
     * Filled through setUpdateListener while createAnimators runs; kept across stop so start can
     * attach the same listener again.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>();
    public int alpha = 255;
    public Rect bounds = EMPTY_BOUNDS;
    public Paint paint;

    public abstract ArrayList<ValueAnimator> createAnimators();

    public abstract void drawSpinner(Canvas canvas, Paint paint);

    public SpinnerBase() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    private void ensureAnimators() {
        // The flag makes createAnimators run once, so restarts reuse the same animators and
        // listener map.
        if (!this.initialized) {
            this.animators = createAnimators();
            this.initialized = true;
        }
    }

    private boolean hasStartedAnimator() {
        // Looks only at the first animator, since start and stop act on all of them together; an
        // empty list counts as not started.
        Iterator it = animators.iterator();
        if (it.hasNext()) {
            return ((ValueAnimator) it.next()).isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator valueAnimator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(valueAnimator);
            if (updateListener != null) {
                valueAnimator.addUpdateListener(updateListener);
            }
            valueAnimator.start();
        }
    }

    private void cancelAnimators() {
        if (this.animators != null) {
            Iterator it = this.animators.iterator();
            while (it.hasNext()) {
                ValueAnimator valueAnimator = (ValueAnimator) it.next();
                if (valueAnimator != null && valueAnimator.isStarted()) {
                    // Listeners go before end(), so the jump to final values does not reach the
                    // subclass state; shapes keep their last drawn scale and alpha.
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.end();
                }
            }
        }
    }

    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    public int getBoundsCenterX() {
        return this.bounds.centerX();
    }

    public int getBoundsCenterY() {
        return this.bounds.centerY();
    }

    public float getExactCenterX() {
        return this.bounds.exactCenterX();
    }

    @Override
    public void draw(Canvas canvas) {
        drawSpinner(canvas, this.paint);
    }

    public float getExactCenterY() {
        return this.bounds.exactCenterY();
    }

    public int getPaintColor() {
        return this.paint.getColor();
    }

    public Rect getBoundsRect() {
        return this.bounds;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    public int getBoundsHeight() {
        return this.bounds.height();
    }

    public int getBoundsWidth() {
        return this.bounds.width();
    }

    @Override
    public boolean isRunning() {
        // Before the first start there are no animators, so nothing runs.
        if (this.animators == null) {
            return false;
        }
        Iterator it = this.animators.iterator();
        if (it.hasNext()) {
            return ((ValueAnimator) it.next()).isRunning();
        }
        return false;
    }

    public void redraw() {
        // Called by subclass update listeners on every animation frame.
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        updateBounds(rect);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void start() {
        ensureAnimators();
        // The started check stops a second start from restarting animators mid-cycle;
        // invalidateSelf asks for the first frame at once.
        if (this.animators != null && !hasStartedAnimator()) {
            startAnimators();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        cancelAnimators();
    }

    public void setUpdateListener(ValueAnimator valueAnimator, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        this.updateListeners.put(valueAnimator, animatorUpdateListener);
    }

    public void updateBounds(Rect rect) {
        setBoundsRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setBoundsRect(int left, int top, int right, int bottom) {
        // A new Rect copies the values, so later changes to the Rect passed to onBoundsChange do
        // not affect this drawable.
        this.bounds = new Rect(left, top, right, bottom);
    }
}
