/*
 * Draws the normal image first and then, when showBorder is on, either stretches a border bitmap
 * over the whole view or strokes a rectangle just inside its edges. Each setter only stores its
 * value and invalidates, so the change appears on the next draw.
 */
package star.weddinganniversary.photoframe.photoframe.phototree.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can mark itself as selected: with the border shown it draws the border
 * image stretched over its bounds, or, without one, a stroke rectangle.
 */
public class BorderImageView extends AppCompatImageView {
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap borderBitmap;
    public boolean showBorder;
    public boolean useBorderImage;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke only, so the rectangle outlines the image instead of covering it; the default
        // width of 0 draws a one-pixel hairline.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderImage(boolean use, Bitmap border) {
        useBorderImage = use;
        borderBitmap = border;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // A missing or recycled bitmap falls back to the stroke rectangle, so the border still
        // shows.
        if (useBorderImage && borderBitmap != null && !borderBitmap.isRecycled()) {
            // A null source rectangle takes the whole bitmap, scaled to the view's size without
            // keeping its proportions.
            canvas.drawBitmap(borderBitmap, null, bounds, null);
        } else {
            float half = borderPaint.getStrokeWidth() / 2.0f;
            // A stroke is centred on the rectangle's edge, so insetting by half its width keeps it
            // inside the view: with width 8 the rect shrinks by 4 on each side and nothing is
            // clipped.
            bounds.inset(half, half);
            canvas.drawRect(bounds, borderPaint);
        }
    }
}
