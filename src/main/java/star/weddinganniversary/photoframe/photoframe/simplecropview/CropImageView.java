/*
 * Shows a bitmap fit-centred and keeps a crop frame over it in the bitmap's own pixel coordinates.
 * Setting a picture, a mode or a custom ratio rebuilds the frame through resetFrame, which reads
 * the ratio for the current mode. Drawing and touch both use sourceToView. onDraw maps the frame
 * into view pixels to shade around it, and onTouchEvent inverts the same matrix to bring each
 * touch into source pixels. The handle chosen on ACTION_DOWN and the last touch point carry over
 * to later ACTION_MOVE events, which move the frame or pass it to resize.
 */
package star.weddinganniversary.photoframe.photoframe.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A fit-centred picture with a crop frame. The frame is kept in source pixels: a drag inside
 * moves it, a drag at a corner resizes it about the opposite corner, keeping the mode's ratio.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * FIT_IMAGE takes the picture's own width-to-height ratio and FREE has none. CIRCLE is square,
     * drawn and cut as an oval, and CUSTOM uses customX over customY.
     */
    public enum CropMode {
        FIT_IMAGE,
        FREE,
        CIRCLE,
        CUSTOM
    }

    /**
     * Values of handle: 0 to 3 are the corners in the order built on ACTION_DOWN and NONE means no
     * drag. MOVE lies outside 0 to 3, so it never collides with a corner index.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    public CropMode cropMode = CropMode.FIT_IMAGE;
    /**
     * Read by ratio only in CUSTOM mode; setCustomRatio sets both values together with the mode.
     */
    public int customX = 1;
    public int customY = 1;
    public Bitmap bitmap;
    /**
     * Held in source bitmap pixels, not view pixels; every draw and touch converts through
     * sourceToView.
     */
    public RectF frame = new RectF();
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on ACTION_DOWN and reset by any action other than down or move; ACTION_MOVE reads it to
     * choose between moving and resizing.
     */
    private int handle = NONE;
    /**
     * The previous touch in source pixels. It is updated on every event, so the first move's delta
     * is measured from the down point.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // sourceToView builds on getImageMatrix, which holds the fit-centre scale and offset for
        // this scale type.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Semi-transparent black laid over the picture outside the frame.
        shadePaint.setColor(0xAA000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Stored before resetFrame runs, because resetFrame sizes the frame from this field.
        this.bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    /**
     * Any mode change discards the current frame and starts again from the centred maximum.
     */
    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        resetFrame();
    }

    /**
     * For example 4 and 3 give CUSTOM mode with a ratio of about 1.333.
     */
    public void setCustomRatio(int x, int y) {
        this.cropMode = CropMode.CUSTOM;
        this.customX = x;
        this.customY = y;
        resetFrame();
    }

    /**
     * Width over height of the frame, or 0 when it is free.
     */
    private float ratio() {
        switch (cropMode) {
            case FIT_IMAGE:
                // Equals the picture's ratio, so resetFrame covers the whole picture in this mode;
                // ratio is only reached once a bitmap is set.
                return (float) bitmap.getWidth() / bitmap.getHeight();
            case CIRCLE:
                return 1.0f;
            case CUSTOM:
                return (float) customX / customY;
            default:
                return 0;
        }
    }

    /**
     * The largest frame of the mode's ratio, in the middle of the picture.
     */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float r = ratio();
        // A positive ratio trims the longer side. For a 400x300 picture in CIRCLE mode (ratio 1),
        // w/h is 1.333, which is above 1, so w becomes 300; with ratio 0 the full 400x300 stays.
        if (r > 0) {
            if (w / h > r) {
                w = h * r;
            } else {
                h = w / r;
            }
        }
        // Centres the trimmed size: 300x300 inside 400x300 gives (50, 0, 350, 300).
        frame.set((bitmap.getWidth() - w) / 2.0f, (bitmap.getHeight() - h) / 2.0f, (bitmap.getWidth() + w) / 2.0f, (bitmap.getHeight() + h) / 2.0f);
        invalidate();
    }

    /**
     * Source pixels to view pixels, as the image is drawn.
     */
    private Matrix sourceToView() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        if (d != null && bitmap != null) {
            // Maps bitmap pixels onto the drawable's intrinsic size, which the image matrix works
            // in; when both sizes are equal this scale is 1.
            m.setScale((float) d.getIntrinsicWidth() / bitmap.getWidth(), (float) d.getIntrinsicHeight() / bitmap.getHeight());
        }
        m.postConcat(getImageMatrix());
        // The image matrix is relative to the content area, so the padding offset is added last.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix m = sourceToView();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF view = new RectF(frame);
        m.mapRect(image);
        m.mapRect(view);
        Path shade = new Path();
        // With even-odd filling, the frame's area lies inside the picture's rectangle and is
        // counted twice, so it stays unshaded. Only the picture outside the frame is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(image, Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) {
            shade.addOval(view, Path.Direction.CW);
            // The rectangle outline below is drawn in every mode, so CIRCLE shows both the oval
            // and its bounding box.
            canvas.drawOval(view, framePaint);
        } else {
            shade.addRect(view, Path.Direction.CW);
        }
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(view, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a picture the touch is not consumed.
            return false;
        }
        Matrix toSource = new Matrix();
        Matrix toView = sourceToView();
        // The inverse turns view coordinates into source pixels, so all frame arithmetic below
        // stays in source pixels.
        toView.invert(toSource);
        float[] p = {event.getX(), event.getY()};
        toSource.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A corner is caught within 24 dp of it, in source pixels.
                float slop = 24 * getResources().getDisplayMetrics().density / toView.mapRadius(1.0f);
                // Corner order fixes the handle codes: 0 top-left, 1 top-right, 2 bottom-left, 3
                // bottom-right. resize decodes these into its right and bottom flags.
                float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.left, frame.bottom, frame.right, frame.bottom};
                handle = NONE;
                // The first corner in range wins, so on a frame smaller than the catch radius the
                // lower index is taken.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(p[0] - corners[i * 2], p[1] - corners[i * 2 + 1]) <= slop) {
                        handle = i;
                        break;
                    }
                }
                // A touch inside the frame but away from the corners moves it. A touch outside
                // leaves NONE, yet the event is still consumed below.
                if (handle == NONE && frame.contains(p[0], p[1])) {
                    handle = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handle == MOVE) {
                    // Clamps the step so the frame stays inside the picture. With left 10, right
                    // 110, width 200 and a step of -30, dx = max(-10, min(-30, 90)) = -10.
                    float dx = Math.max(-frame.left, Math.min(p[0] - lastX, bitmap.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(p[1] - lastY, bitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else if (handle != NONE) {
                    resize(p[0], p[1]);
                }
                invalidate();
                break;
            // ACTION_UP, ACTION_CANCEL and pointer actions all end the drag.
            default:
                handle = NONE;
                break;
        }
        // Updated after the switch, so each move's delta is measured against the previous event's
        // point.
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    /**
     * Moves the held corner to (x, y), inside the picture, with the opposite corner fixed; with
     * a ratio the height follows the width.
     */
    private void resize(float x, float y) {
        // Decodes the corner index: 1 and 3 are on the right, 2 and 3 on the bottom. The opposite
        // corner becomes the fixed anchor.
        boolean right = handle == 1 || handle == 3;
        boolean bottom = handle == 2 || handle == 3;
        float ax = right ? frame.left : frame.right;
        float ay = bottom ? frame.top : frame.bottom;
        // Sets each side's floor at a tenth of the picture's shorter side, e.g. 30 for 400x300.
        float minSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10.0f;
        // Room from the anchor to the picture's edge on the dragged side. The upper clamp below
        // uses it, and it wins over minSize when the two clash.
        float maxW = right ? bitmap.getWidth() - ax : ax;
        float maxH = bottom ? bitmap.getHeight() - ay : ay;
        // abs keeps the frame on the handle's side of the anchor even when the touch crosses it.
        float w = Math.min(Math.max(Math.abs(x - ax), minSize), maxW);
        float h = Math.min(Math.max(Math.abs(y - ay), minSize), maxH);
        float r = ratio();
        if (r > 0) {
            // Under a ratio the width overrules the touch's y, so vertical motion alone changes
            // nothing. Example: 400x300, frame (50,0,350,300), ratio 1, bottom-right dragged to
            // (390,100). Then w = 340 and h = 340, which exceeds maxH 300, so h = 300 and w = 300.
            h = w / r;
            if (h > maxH) {
                h = maxH;
                w = h * r;
            }
        }
        frame.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
    }

    /**
     * The frame's part of the source in source pixels, as a bitmap of its own even when the frame
     * covers the whole source; in CIRCLE mode transparent outside the inscribed circle. Null
     * without a picture.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        // Rounds to whole pixels and clips to the picture's bounds before the region is cut.
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // max(1, ...) keeps each side at least one pixel, which createBitmap requires.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (cropMode != CropMode.CIRCLE) {
            // createBitmap may return the source object itself when the region is all of it; the
            // identity check catches that case.
            return cropped == bitmap ? bitmap.copy(bitmap.getConfig(), false) : cropped;
        }
        // ARGB_8888 gives the alpha channel that the transparent corners need. The oval is painted
        // first as a mask, then SRC_IN keeps the photo's pixels only where the oval is opaque.
        Bitmap round = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, round.getWidth(), round.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return round;
    }

    /**
     * The frame in source pixels.
     */
    public RectF getActualCropRect() {
        // A copy, so changes made by the caller do not move the frame.
        return new RectF(frame);
    }
}
