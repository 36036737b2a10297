/*
 * Draws eight dots spaced evenly on a circle and pulses each one by shrinking and fading it in
 * turn. createAnimators builds two looping animators per dot and registers inner listeners that
 * write the current value into the shared scales and alphas arrays, then request a redraw.
 * drawSpinner reads those arrays on every frame, indexing them by dot with the same eight-step
 * loop.
 */
package star.weddinganniversary.photoframe.photoframe.animation.spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class CircleSpinner extends SpinnerBase {
    public static final float DEFAULT_SCALE = 1.0f;
    /**
     * Per-dot scale factor, 1.0 until animation begins; written by ScaleUpdateListener and read by
     * drawSpinner.
     */
    public float[] scales = {DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE};
    public static final int MAX_ALPHA = 255;
    public int[] alphas = {MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA, MAX_ALPHA};

    @Override
    public void drawSpinner(Canvas canvas, Paint paint) {
        // Dot radius is a tenth of the width, computed in integer arithmetic, so width 105 gives
        // 10.
        float radius = (getBoundsWidth() / 10);

        for (int i = 0; i < 8; i++) {
            canvas.save();

            // Draw a transition value of a circle track.
            Point point = computePoint(getBoundsWidth(), getBoundsHeight(), (getBoundsWidth() / 2) - radius, i * Math.PI * 2 / 8);
            // With width and height 100, radius is 10 and the track radius 40; dot 2 sits at angle
            // π/2 and lands at (50, 90), below the center because y grows downward.
            canvas.translate(point.centerX, point.centerY);

            // Draw circle point spinner.
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            // Drawing at the origin after translate and scale makes each dot shrink about its own
            // center; restore undoes both before the next dot.
            canvas.drawCircle(0, 0, radius, paint);

            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Each dot starts its cycle later than the one before, which makes the pulse travel around
        // the ring.
        int[] delays = new int[]{0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            // Scale animation.
            final ValueAnimator scaleAnim = ValueAnimator.ofFloat(new float[]{DEFAULT_SCALE, 0.4f, DEFAULT_SCALE});
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            // The listener is only recorded in the base class here; it is attached to the animator
            // when start runs.
            setUpdateListener(scaleAnim, new ScaleUpdateListener(i));

            // Alpha animation.
            final ValueAnimator alphaAnim = ValueAnimator.ofInt(new int[]{MAX_ALPHA, 77, MAX_ALPHA});
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);

            setUpdateListener(alphaAnim, new AlphaUpdateListener(i));

            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

    public class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final int index;

        public ScaleUpdateListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            scales[index] = ((Float) animation.getAnimatedValue()).floatValue();
            redraw();
        }
    }

    public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final int index;

        public AlphaUpdateListener(int index) {
            this.index = index;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            alphas[index] = ((Integer) animation.getAnimatedValue()).intValue();
            redraw();
        }
    }

    public Point computePoint(int w, int h, float radius, double radian) {
        return new Point(((float) ((w / 2) + (radius * Math.cos(radian)))), ((float) ((h / 2) + (radius * Math.sin(radian)))));
    }

    public final class Point {
        public float centerX;
        public float centerY;

        public Point(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }
}
