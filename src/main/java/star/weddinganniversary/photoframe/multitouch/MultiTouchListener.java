package star.weddinganniversary.photoframe.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger; two fingers scale it and turn it. Moves are measured in
 * screen coordinates, since the view's own coordinates turn and scale with it. Rotation is added to
 * what the view already has.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan, lastAngle;
    private boolean reseed;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                reseed = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float[] start = spread(view, event);
                lastSpan = start[0];
                lastAngle = start[1];
                break;
            case MotionEvent.ACTION_POINTER_UP:
                reseed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float[] now = spread(view, event);
                    if (lastSpan > 0 && now[0] > 0) {
                        view.setScaleX(view.getScaleX() * now[0] / lastSpan);
                        view.setScaleY(view.getScaleY() * now[0] / lastSpan);
                    }
                    // The turn since the last move, taken the short way round (-180..180).
                    float turn = ((now[1] - lastAngle) % 360 + 540) % 360 - 180;
                    view.setRotation(view.getRotation() + turn);
                    lastSpan = now[0];
                    lastAngle = now[1];
                } else {
                    if (reseed) {
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        reseed = false;
                    }
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Distance and angle (degrees) from the first finger to the second, on the screen. */
    private static float[] spread(View view, MotionEvent event) {
        double dx = (event.getX(1) - event.getX(0)) * view.getScaleX();
        double dy = (event.getY(1) - event.getY(0)) * view.getScaleY();
        double turn = Math.toRadians(view.getRotation());
        double x = dx * Math.cos(turn) - dy * Math.sin(turn);
        double y = dx * Math.sin(turn) + dy * Math.cos(turn);
        return new float[]{(float) Math.hypot(x, y), (float) Math.toDegrees(Math.atan2(y, x))};
    }
}
