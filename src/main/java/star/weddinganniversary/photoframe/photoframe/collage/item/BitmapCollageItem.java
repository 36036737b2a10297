/*
 * A semi-transparent bitmap that follows a finger across a CollageView. setRect must run before
 * setBitmapCentered, which fits the bitmap into that rect and places it centred on a point by
 * building the matrix. Each move then posts only the change in position onto the same matrix and
 * redraws the view. On up or cancel the bitmap is dropped and the event goes to the
 * OnTouchUpListener. After release the matrix, paint and rect are null, so release must be the
 * last call on the item.
 */
package star.weddinganniversary.photoframe.photoframe.collage.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.Logger;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.bitmap.BitmapUtils;

public class BitmapCollageItem extends CollageItem {

    public static final String TAG = "BitmapCollageItem";

    /**
     * Alpha on Paint's 0–255 scale, so the dragged bitmap is drawn at roughly half opacity.
     */
    public static final int ALPHA = 125;

    public Bitmap bitmap;

    public RectF rect;

    public Matrix matrix;

    /**
     * Top-left offset the matrix currently applies; moves post only the difference from this
     * value.
     */
    public float translateX;

    public float translateY;

    /**
     * Half the scaled bitmap size; subtracting it from the pointer keeps the finger at the
     * bitmap's centre.
     */
    public float halfWidth;

    public float halfHeight;

    public OnTouchUpListener listener;

    public Paint paint;

    public interface OnTouchUpListener {
        void onTouchUp(MotionEvent motionEvent);
    }

    public BitmapCollageItem(CollageView collageView) {
        super(collageView);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAlpha(ALPHA);
        // The matrix is created here because setBitmap and setBitmapCentered reset it.
        this.matrix = new Matrix();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }
    }

    @Override
    public void release() {
        if (this.paint != null) {
            this.paint.reset();
            this.paint = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }
        if (this.bitmap != null) {
            this.bitmap = BitmapUtils.recycle(this.bitmap);
        }
        if (this.matrix != null) {
            this.matrix.reset();
            this.matrix = null;
        }
        if (this.rect != null) {
            this.rect.setEmpty();
            this.rect = null;
        }
    }

    // Drags the bitmap with the first pointer; on up or cancel the bitmap is dropped and the listener told.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x;
        float y;
        int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The bitmap is cleared before the listener runs, so later draws skip it while the
                // listener handles the drop point.
                this.bitmap = null;
                if (this.listener != null) {
                    this.listener.onTouchUp(motionEvent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the pointer is at (300,200) and the half size is (50,40), so the new
                // top-left is (250,160); if the previous top-left was (240,150), a translation of
                // (10,10) is posted.
                x = motionEvent.getX(0) - this.halfWidth;
                y = motionEvent.getY(0) - this.halfHeight;
                this.matrix.postTranslate(x - this.translateX, y - this.translateY);
                this.translateX = x;
                this.translateY = y;
                this.collageView.invalidate();
                break;
        }
        // Returning true for every action, including down, keeps the whole gesture on this item.
        return true;
    }

    public BitmapCollageItem setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
        this.listener = onTouchUpListener;
        return this;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The reset draws the bitmap unscaled at the origin; the half sizes and translation keep
        // their old values.
        this.matrix.reset();
        this.bitmap = bitmap;
    }

    public void setRect(RectF rectF) {
        // The rect is copied, so later changes to the caller's RectF do not alter the fit.
        this.rect = new RectF(rectF);
    }

    // Scales the bitmap to fit the rect and centres it on the given point.
    public void setBitmapCentered(Bitmap bitmap, float x, float y) {
        this.matrix.reset();
        this.bitmap = bitmap;
        Logger.log(TAG, "rect=" + this.rect);
        // The smaller of the width and height ratios is used so the whole bitmap fits. Example: a
        // 400x300 rect and an 800x400 bitmap give 0.5 and 0.75, so the scale is 0.5 and the bitmap
        // becomes 400x200.
        float scale = this.rect.width() / ((float) this.bitmap.getWidth());
        if (scale > this.rect.height() / ((float) this.bitmap.getHeight())) {
            scale = this.rect.height() / ((float) this.bitmap.getHeight());
        }
        this.halfWidth = (((float) this.bitmap.getWidth()) * scale) / 2.0f;
        this.halfHeight = (((float) this.bitmap.getHeight()) * scale) / 2.0f;
        // Continuing the example, centring on (500,500) with half size (200,100) gives a top-left
        // of (300,400).
        this.translateX = x - this.halfWidth;
        this.translateY = y - this.halfHeight;
        this.matrix.setScale(scale, scale);
        // The translation is posted after the scale, so it is in view pixels and is not scaled.
        this.matrix.postTranslate(this.translateX, this.translateY);
    }
}
