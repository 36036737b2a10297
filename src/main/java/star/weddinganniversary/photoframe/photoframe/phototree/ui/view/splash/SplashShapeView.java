package star.weddinganniversary.photoframe.photoframe.phototree.ui.view.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.ShapeMaskView;

/**
 * Colour splash: the picture's own colours inside a movable shape, a style outside it (grey,
 * mosaic blocks or polka dots). The source belongs to the caller and is never recycled here.
 */
public class SplashShapeView extends ShapeMaskView {
    public enum ShapeStyle {
        B_W,
        MOSAIC,
        POLKA_DOT
    }

    public ShapeStyle style = ShapeStyle.B_W;
    /**
     * One pixel per mosaic block (about a fortieth of the source's shorter side).
     */
    public Bitmap cells;
    public Paint greyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint blockPaint = new Paint();
    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplashShapeView(Context context) {
        super(context);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(grey));
        // A new Paint filters bitmaps; unfiltered, each cell pixel stays one colour.
        blockPaint.setFilterBitmap(false);
    }

    /**
     * index 1..22 picks splash_shape/splash_index.png and puts the shape back in the centre.
     */
    public void setIconIndex(int index) {
        loadMask("splash/splash_shape/splash_" + index + ".png");
        centreShape();
    }

    /**
     * scale = view pixels per source pixel.
     */
    public void setImage(Bitmap bitmap, float scale) {
        this.source = bitmap;
        this.scale = scale;
        if (cells != null) {
            cells.recycle();
            cells = null;
        }
        if (bitmap != null) {
            int block = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 40);
            cells = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() + block - 1) / block, (bitmap.getHeight() + block - 1) / block, true);
            if (cells == bitmap) {
                cells = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            centreShape();
        }
        invalidate();
    }

    public void setStyleMode(ShapeStyle style) {
        this.style = style;
        invalidate();
    }

    @Override
    protected void drawOutside(Canvas canvas, RectF dst) {
        if (style == ShapeStyle.B_W || cells == null) {
            canvas.drawBitmap(source, null, dst, greyPaint);
        } else if (style == ShapeStyle.MOSAIC) {
            canvas.drawBitmap(cells, null, dst, blockPaint);
        } else {
            canvas.drawColor(Color.WHITE);
            float cw = dst.width() / cells.getWidth();
            float ch = dst.height() / cells.getHeight();
            float radius = 0.45f * Math.min(cw, ch);
            for (int y = 0; y < cells.getHeight(); y++) {
                for (int x = 0; x < cells.getWidth(); x++) {
                    dotPaint.setColor(cells.getPixel(x, y));
                    canvas.drawCircle(dst.left + (x + 0.5f) * cw, dst.top + (y + 0.5f) * ch, radius, dotPaint);
                }
            }
        }
    }

    /**
     * Draws the scene at the source's size, onto a canvas as large as the source.
     */
    public void drawTo(Canvas canvas) {
        drawScene(canvas, 1.0f);
    }

    public void release() {
        if (cells != null) {
            cells.recycle();
            cells = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }
}
