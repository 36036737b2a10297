/*
 * Holds one bitmap of an overlay with its place, turn and opacity, and draws it scaled to the
 * current view width. Each setter that changes the bitmap or the size rebuilds baseMatrix.
 * drawLayer then adds translation, rotation and the caller's matrix on top of it for every draw,
 * so a width has to be set before the layer shows at its proper size.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One element of an overlay: a bitmap placed by rect in a space 800 (REFERENCE_SIZE) wide.
 * baseMatrix is a pure scale from bitmap pixels to drawn pixels (the rect's size times
 * viewWidth / 800), recomputed whenever the view size or the bitmap changes.
 */
public class ImageLayer {
    public Bitmap bitmap;
    /**
     * Filtering smooths the bitmap when the matrix scales or rotates it.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public int alpha;
    public float rotation;
    public RectF rect;
    public Matrix baseMatrix = new Matrix();
    public int width;
    public int height;

    public ImageLayer(RectF rect, float rotation, int alpha) {
        this.rect = rect;
        this.rotation = rotation;
        this.alpha = alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateBaseMatrix();
    }

    public void setWidth(int width) {
        this.width = width;
        updateBaseMatrix();
    }

    public void setHeight(int height) {
        this.height = height;
        updateBaseMatrix();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public float getFactor() {
        // This is view pixels per reference unit: with width 1600 the factor is 2, and with width
        // 0 it is 0, so nothing shows until a width is set.
        return this.width / TransformableOverlay.REFERENCE_SIZE;
    }

    private void updateBaseMatrix() {
        // Reset first, so a missing or recycled bitmap leaves the identity matrix instead of a
        // stale scale.
        this.baseMatrix.reset();
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        float f = getFactor();
        if (this.rect == null || this.rect.isEmpty()) {
            // Without a usable rect the bitmap keeps its own proportions and is only scaled by the
            // factor.
            this.baseMatrix.setScale(f, f);
        } else {
            // Stretches the bitmap to fill rect: a rect 100 wide at factor 2 over a 50 px bitmap
            // gives an x scale of 100 * 2 / 50 = 4.
            this.baseMatrix.setScale(this.rect.width() * f / this.bitmap.getWidth(), this.rect.height() * f / this.bitmap.getHeight());
        }
    }

    public void draw(Canvas canvas, Matrix matrix) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // drawLayer itself does not check the bitmap, so a caller going around draw must make
            // sure it is present and not recycled.
            drawLayer(canvas, matrix);
        }
    }

    public void drawLayer(Canvas canvas, Matrix matrix) {
        float f = getFactor();
        Matrix m = new Matrix(this.baseMatrix);
        // Order matters: scale first, then move to rect's corner in view pixels, then rotate about
        // rect's centre so the turn happens in place; the caller's matrix applies last, to the
        // whole placed layer.
        m.postTranslate(this.rect.left * f, this.rect.top * f);
        m.postRotate(this.rotation, this.rect.centerX() * f, this.rect.centerY() * f);
        if (matrix != null) {
            m.postConcat(matrix);
        }
        // Set on every draw so a changed alpha takes effect without touching the paint anywhere
        // else.
        this.paint.setAlpha(this.alpha);
        canvas.drawBitmap(this.bitmap, m, this.paint);
    }

    public void recycle() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        // Cleared so later draw calls skip this layer.
        this.bitmap = null;
    }
}
