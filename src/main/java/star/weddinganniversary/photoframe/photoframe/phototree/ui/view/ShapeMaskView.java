package star.weddinganniversary.photoframe.photoframe.phototree.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared base of the blur and splash views: the source fitted to the view (view = source x
 * scale), an effect drawn outside a shape and the plain source inside it. The shape is the alpha
 * of a mask image placed by shapeMatrix in source pixels, so drawScene gives the same picture at
 * any size; one finger drags the shape, two pinch it.
 */
public abstract class ShapeMaskView extends View {
    public Bitmap source;
    public float scale = 1.0f;
    public Bitmap mask;
    public Matrix shapeMatrix = new Matrix();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint inPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float lastX;
    private float lastY;
    private float lastDistance;

    public ShapeMaskView(Context context) {
        super(context);
        inPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Draws the effect over the whole picture rectangle dst.
     */
    protected abstract void drawOutside(Canvas canvas, RectF dst);

    protected void loadMask(String assetPath) {
        Bitmap old = mask;
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            mask = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            mask = null;
        }
        if (old != null && old != mask) {
            old.recycle();
        }
        invalidate();
    }

    /**
     * Places the shape in the middle of the source, half as large as its shorter side. Returns
     * false while the source or the mask is missing.
     */
    protected boolean centreShape() {
        if (source == null || mask == null) {
            return false;
        }
        float s = 0.5f * Math.min(source.getWidth(), source.getHeight()) / Math.max(mask.getWidth(), mask.getHeight());
        shapeMatrix.setScale(s, s);
        shapeMatrix.postTranslate((source.getWidth() - mask.getWidth() * s) / 2.0f, (source.getHeight() - mask.getHeight() * s) / 2.0f);
        invalidate();
        return true;
    }

    /**
     * s maps source pixels to canvas pixels: the view's scale on screen, 1 for a saved picture.
     */
    protected void drawScene(Canvas canvas, float s) {
        if (source == null || source.isRecycled()) {
            return;
        }
        RectF dst = new RectF(0, 0, source.getWidth() * s, source.getHeight() * s);
        drawOutside(canvas, dst);
        if (mask == null || mask.isRecycled()) {
            return;
        }
        int count = canvas.saveLayer(dst, null);
        Matrix m = new Matrix(shapeMatrix);
        m.postScale(s, s);
        canvas.drawBitmap(mask, m, paint);
        canvas.drawBitmap(source, null, dst, inPaint);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScene(canvas, scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || scale <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float[] now = track(event, -1);
            shapeMatrix.postTranslate((now[0] - lastX) / scale, (now[1] - lastY) / scale);
            if (now[2] > 0 && lastDistance > 0) {
                float f = now[2] / lastDistance;
                shapeMatrix.postScale(f, f, now[0] / scale, now[1] / scale);
            }
            remember(now);
            invalidate();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            remember(track(event, event.getActionIndex()));
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            remember(track(event, -1));
        }
        return true;
    }

    private void remember(float[] at) {
        lastX = at[0];
        lastY = at[1];
        lastDistance = at[2];
    }

    /**
     * The first two pointers other than skip: their midpoint and distance, or one point and 0.
     */
    private float[] track(MotionEvent event, int skip) {
        float[] p = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                p[n * 2] = event.getX(i);
                p[n * 2 + 1] = event.getY(i);
                n++;
            }
        }
        if (n < 2) {
            return new float[]{p[0], p[1], 0};
        }
        return new float[]{(p[0] + p[2]) / 2, (p[1] + p[3]) / 2, (float) Math.hypot(p[2] - p[0], p[3] - p[1])};
    }
}
