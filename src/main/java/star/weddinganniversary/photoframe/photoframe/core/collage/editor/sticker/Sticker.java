/*
 * Base for collage items that draw a bitmap through a transform matrix, with a selection frame and
 * corner control icons. The constructor prepares the paints from the view's context.
 * initBitmapState must run once bitmap is set and the collage view has a width; it derives the
 * scale bounds and radius. initControls loads any icon not already assigned and caches every
 * icon's size. release recycles the bitmap and icons and nulls the fields, while onTouchEvent
 * returns false, so this class itself handles no touch.
 */
package star.weddinganniversary.photoframe.photoframe.core.collage.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.collage.item.CollageItem;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.bitmap.BitmapUtils;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;

/**
 * A bitmap placed on the collage by a matrix, with a frame and four corner handles: edit at the
 * top left, delete at the top right, resize at the bottom right, flip at the bottom left.
 */
public abstract class Sticker extends CollageItem {
    public Matrix matrix = new Matrix();
    public Bitmap bitmap;
    public Paint bitmapPaint;
    public Paint framePaint;
    public boolean showFrame = false;
    /**
     * Sized for the nine values of a 3x3 Matrix.
     */
    public float[] matrixValues = new float[9];
    /**
     * 0 for an image, 1 for text.
     */
    public int stickerType;
    public float scaleLimit;
    public float minScale;
    public float maxScale;
    public double radius;
    public Rect topLeftRect = new Rect();
    public Rect topRightRect = new Rect();
    public Rect bottomRightRect = new Rect();
    public Rect bottomLeftRect = new Rect();
    public Bitmap topLeftIcon;
    public Bitmap topRightIcon;
    public Bitmap bottomRightIcon;
    public Bitmap bottomLeftIcon;
    public int topLeftIconWidth;
    public int topLeftIconHeight;
    public int topRightIconWidth;
    public int topRightIconHeight;
    public int bottomRightIconWidth;
    public int bottomRightIconHeight;
    public int bottomLeftIconWidth;
    public int bottomLeftIconHeight;

    public Sticker(CollageView collageView) {
        super(collageView);
        // Bitmap filtering smooths the sticker when the matrix scales it; anti-aliasing smooths
        // its edges.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke style makes the frame an outline around the sticker, not a filled box.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        framePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.collage_select_line_width));
    }

    /**
     * Scale limits from the bitmap's longer side against the collage width (an eighth of it at
     * least, the whole width at most), and the radius, half the bitmap diagonal.
     */
    public void initBitmapState() {
        int width = collageView.getWidth();
        // Integer division happens before the conversion to float, so a width of 1000 or 1001 both
        // give 125.
        float splitSize = width / 8;
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // For example, with a width of 1080, splitSize is 135. A 500x300 bitmap gets minScale 0.27
        // and maxScale 2.16, a 100 px bitmap gets minScale 1, and a 2000 px bitmap gets maxScale 1
        // and minScale 0.0675.
        minScale = side < splitSize ? 1f : splitSize / side;
        maxScale = side > width ? 1f : (1f * width) / side;
        radius = Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2;
    }

    public void initControls() {
        // Loads an icon only when the field is null, so an icon assigned before this call is kept.
        if (topLeftIcon == null) {
            topLeftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_edit_2);
        }
        if (topRightIcon == null) {
            topRightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete_2);
        }
        if (bottomRightIcon == null) {
            bottomRightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_resize_2);
        }
        if (bottomLeftIcon == null) {
            bottomLeftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_flip_2);
        }
        // Sizes are read from every icon, so all four must be loaded by this point, which the null
        // checks above ensure.
        topLeftIconWidth = topLeftIcon.getWidth();
        topLeftIconHeight = topLeftIcon.getHeight();
        topRightIconWidth = topRightIcon.getWidth();
        topRightIconHeight = topRightIcon.getHeight();
        bottomRightIconWidth = bottomRightIcon.getWidth();
        bottomRightIconHeight = bottomRightIcon.getHeight();
        bottomLeftIconWidth = bottomLeftIcon.getWidth();
        bottomLeftIconHeight = bottomLeftIcon.getHeight();
    }

    @Override
    public void release() {
        // BitmapUtils.recycle returns null, so each field is cleared; a second release is harmless
        // because recycle skips null and already recycled bitmaps.
        bitmap = BitmapUtils.recycle(bitmap);
        topLeftIcon = BitmapUtils.recycle(topLeftIcon);
        topRightIcon = BitmapUtils.recycle(topRightIcon);
        bottomRightIcon = BitmapUtils.recycle(bottomRightIcon);
        bottomLeftIcon = BitmapUtils.recycle(bottomLeftIcon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
