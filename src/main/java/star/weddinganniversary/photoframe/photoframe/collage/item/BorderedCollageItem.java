/*
 * A collage cell that draws a bitmap clipped to a path, strokes a border over it in a solid colour
 * or a tiled bitmap pattern, and shows a centred crosshair while it has no bitmap. setClipPath and
 * setClipPathAligned copy the path and derive pathBounds, boundsRect and clipRegion, which draw,
 * centerBitmap and the touch hit test then read, so a clip path should be set before the item is
 * drawn or touched. A touch inside the clip region starts a drag from a snapshot of the matrix,
 * and a second pointer switches to zoom, which scales by the ratio of finger spacings and rotates
 * by the change in the angle between the fingers. release clears and nulls nearly every field and
 * recycles both bitmaps, which ends the item's use.
 */
package star.weddinganniversary.photoframe.photoframe.collage.item;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.listener.SelectionListener;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.Logger;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.bitmap.BitmapUtils;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.graphics.CanvasUtils;

/**
 * context, collageView and index are inherited from CollageItem and are used throughout for
 * resources, invalidation and listener callbacks.
 */
public class BorderedCollageItem extends CollageItem {
    public static final String TAG = "BorderedCollageItem";
    /**
     * When above zero, draw clips to a rounded rectangle over pathBounds and strokes that outline
     * as well; zero turns both off.
     */
    public float cornerRadius = 0;
    public boolean mHideCrosshair = false;
    /**
     * The outline is drawn only when this is set and a bitmap is present; setBorderColor and
     * setShaderBitmap clear it.
     */
    public boolean highlighted;
    public Path clipPath;
    public Path maskPath;
    public Paint bitmapPaint;
    public Paint maskPaint;
    public Paint borderPaint;
    public Paint crosshairPaint;
    public Paint outlinePaint;
    /**
     * Integer region built from clipPath, used by ACTION_DOWN to decide whether a touch belongs to
     * this cell.
     */
    public Region clipRegion;
    public Rect boundsRect;
    public RectF pathBounds;
    public Path borderPath;
    public SelectionListener listener = null;
    /**
     * initialize swaps this value for the selection line width dimension when it still equals 275,
     * before any paint reads it.
     */
    public float borderWidth = 275.0f;
    public boolean locked = false;
    public PointF startPoint = new PointF();
    public PointF lastPoint = new PointF();
    public float rotation = 0;
    public float pivotOffset = 0;
    public Bitmap bitmap;
    public Matrix matrix;
    public float[] pts = new float[4];
    public float[] orgPts = new float[4];
    public float dist = 0;

    /**
     * Definir matriz
     */
    public Matrix savedMatrix = new Matrix();

    /**
     * Chúng tôi có thể ở một trong 3 chế độ
     */
    public int mode = NONE;
    /**
     * Position of the first pointer at ACTION_DOWN, the origin of the drag offset.
     */
    public PointF downTouch = new PointF();

    /**
     * Định nghĩa điểm giữa
     */
    public PointF midPoint = new PointF();

    /**
     * Và cuối cùng, khoảng cách và mức độ phóng to
     */
    public float spacing = 1f;
    /**
     * Angle between the two fingers when the second one lands; later angles are taken relative to
     * it.
     */
    public float saveRotation = 0f;
    public float currentRotation = 0f;
    /**
     * Filled from the borderDefault colour resource; draw compares the border colour against it to
     * decide whether to hide the border.
     */
    public int defaultBorder = -1;
    public boolean released = false;
    public float crosshairSize = 25;

    public float minScale_fit;
    public float maxScale_fit;
    public final float MIN_SCALE_FACTOR = 0.08f;
    public final float MAX_SCALE_FACTOR = 8;
    public final float fitMaxZoomFactor = 0.7f;
    public boolean betweenLines = false;
    public Bitmap shaderBitmap;

    /**
     * super runs first so context is available when initialize reads resources.
     */
    public BorderedCollageItem(CollageView collageView, int index) {
        super(collageView);
        this.index = index;
        this.initialize();
    }

    /**
     * A reset Paint loses its style and width, so every place that resets the border paint calls
     * this to make it a stroke again.
     */
    private void setStyle(Paint paint, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setAntiAlias(true);
    }

    /**
     * Region.setPath needs a clip region, so the path's bounding box is used with coordinates cut
     * to int; bounds 10.7 to 100.9 give a clip of 10 to 100, dropping the fractional edge.
     */
    private void updateClipRegion() {
        clipRegion.setPath(clipPath, new Region((int) pathBounds.left,
                (int) pathBounds.top, (int) pathBounds.right,
                (int) pathBounds.bottom));
    }

    /**
     * Draws a plus sign whose arms reach crosshairSize each way from the path centre; size 25 at
     * centre (200,150) spans x 175 to 225 and y 125 to 175.
     */
    private void drawCrosshair(Canvas canvas) {
        canvas.drawLine(pathBounds.centerX() -
                crosshairSize, pathBounds.centerY(), pathBounds.centerX() +
                crosshairSize, pathBounds.centerY(), crosshairPaint);
        canvas.drawLine(pathBounds.centerX(), pathBounds.centerY() -
                        crosshairSize, pathBounds.centerX(),
                pathBounds.centerY() + crosshairSize, crosshairPaint);
    }

    /**
     * Strokes the same shapes as drawBorderLine, with the outline colour instead of the border
     * paint.
     */
    private void drawClipOutline(Canvas canvas) {
        canvas.drawPath(clipPath, outlinePaint);
        if (cornerRadius > 0) {
            canvas.drawPath(borderPath, outlinePaint);
        }
    }

    /**
     * Needs context and the resolved borderWidth, which is why initialize calls it last;
     * maskPaint's DST_IN mode keeps existing pixels only where new ones are drawn.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode
                (PorterDuff.Mode.DST_IN));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultBorder = ContextCompat.getColor(context,
                R.color.borderDefault);
        borderPaint.setColor(defaultBorder);
        setStyle(borderPaint, borderWidth);
        outlinePaint = new Paint();
        outlinePaint.setColor(ContextCompat.
                getColor(context,
                        R.color.colorSecondaryDark));
        setStyle(outlinePaint, borderWidth);
        crosshairPaint = new Paint();
        crosshairPaint.setColor(ContextCompat.getColor
                (context, R.color.colorSecondaryDark));
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(context.
                getResources().getDimension(R.dimen.collage_select_line_width));
    }

    /**
     * The rounded rectangle is rebuilt from pathBounds on each draw so it follows the latest clip
     * path, and it is handed to CanvasUtils with REPLACE before draw clips to the clip path
     * itself.
     */
    private void drawRoundBorder(Canvas canvas) {
        if (cornerRadius > 0) {
            borderPath.reset();
            borderPath.addRoundRect(pathBounds, cornerRadius, cornerRadius, Path.Direction.CW);
            CanvasUtils.clipCanvasRegion(canvas, borderPath, Region.Op.REPLACE);
        }
    }

    public void drawBorderLine(Canvas canvas) {
        Logger.log(TAG,"drawBorderLine");
        canvas.drawPath(clipPath, borderPaint);
        if (cornerRadius > 0) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /**
     * Order matters: the canvas is clipped before the bitmap or crosshair is painted, and the
     * border is chosen and stroked after the content so it sits on top.
     */
    @Override
    public void draw(Canvas canvas) {
        Logger.log("apifafa===" + bitmap);

        drawRoundBorder(canvas);
        CanvasUtils.clipCanvasPath(canvas, clipPath);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        } else if (!mHideCrosshair) {
            drawCrosshair(canvas);
        }

        // An empty cell forces the default colour, which also drops any shader and clears the
        // highlight; a filled cell still on the plain default colour turns transparent, so its
        // border vanishes, while a custom colour or pattern stays.
        if (null == bitmap) {
            setBorderColor(defaultBorder);
        } else if (borderPaint.getColor() == defaultBorder && null == borderPaint.getShader()) {
            borderPaint.setColor(Color.TRANSPARENT);
        }

        drawBorderLine(canvas);
        if (null != bitmap && highlighted) {
            drawClipOutline(canvas);
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Takes effect on the next draw; nothing is invalidated here.
     */
    public void setCornerRadius(float r) {
        cornerRadius = r;
    }

    public void setHideCrosshair(boolean hideCross) {
        mHideCrosshair = hideCross;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Only the border paint changes; the outline keeps the width set in initPaints.
     */
    public void setBorderWidth(float w) {
        borderWidth = w;
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Returns 0 once release has nulled the crosshair paint.
     */
    public float getLineWidth() {
        if (null == crosshairPaint) {
            return 0;
        }

        return crosshairPaint.getStrokeWidth();
    }

    public void setLineWidth(float width) {
        crosshairPaint.setStrokeWidth(width);
    }

    public float getCrosshairSize() {
        return crosshairSize;
    }

    public void setCrosshairSize(float size) {
        crosshairSize = size;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public void markReleased() {
        released = true;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    /**
     * Resetting the paint already removes the shader but also wipes style, width and
     * anti-aliasing, so setStyle restores them; the colour is set after the reset so it survives.
     */
    public void setBorderColor(int color) {
        Logger.log(TAG,"setColorPathBorder="+color);
        if (null != borderPaint.getShader()) {
            borderPaint.reset();
            borderPaint.setShader(null);
            setStyle(borderPaint, borderWidth);
        }
        borderPaint.setColor(color);
        highlighted = false;
    }

    /**
     * Copies the given paint, so later changes to the argument do not reach this item; the copy
     * keeps the argument's own style and width until setBorderWidth changes it.
     */
    public void setBorderPaint(Paint paint) {
        borderPaint = new Paint(paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * fitBitmap only recomputes the scale limits; the matrix is left as it was, and refresh or
     * centerBitmap is what places the new bitmap in the cell.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        Logger.log(TAG, "setBitmap=" + this.bitmap);
        fitBitmap();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public Path getClipPath() {
        return clipPath;
    }

    /**
     * The path is copied so the caller's path can change freely; bounds are computed exactly and
     * rounded into boundsRect for invalidation, and the matrix is untouched.
     */
    public void setClipPath(Path clipPath) {
        this.clipPath = new Path(clipPath);
        this.clipPath.computeBounds(pathBounds, true);
        pathBounds.round(boundsRect);
        updateClipRegion();
    }

    /**
     * Same as setClipPath, but also resets the matrix to a pure translation to the bounds'
     * top-left, dropping any earlier scale or rotation.
     */
    public void setClipPathAligned(Path clipPath) {
        this.clipPath = new Path(clipPath);
        this.clipPath.computeBounds(pathBounds, true);
        pathBounds.round(boundsRect);
        matrix.setTranslate(pathBounds.left, pathBounds.top);
        updateClipRegion();
    }

    public Path getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(Path maskPath) {
        this.maskPath = new Path(maskPath);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public BorderedCollageItem setSelectionListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Objects are created before initPaints runs, and borderWidth is resolved first because
     * setStyle reads it.
     */
    private void initialize() {
        clipPath = new Path();
        maskPath = new Path();
        matrix = new Matrix();
        clipRegion = new Region();
        boundsRect = new Rect();
        pathBounds = new RectF();
        borderPath = new Path();
        if (borderWidth == 275.0f) {
            borderWidth = context.getResources()
                    .getDimension(R.dimen.collage_select_line_width);
        }
        initPaints();
        startPoint.set(0, 0);
        lastPoint.set(0, 0);
        rotation = 0;
    }

    @Override
    public void release() {
        if (null != startPoint) {
            startPoint = null;
        }
        if (null != lastPoint) {
            lastPoint = null;
        }
        if (null != pts) {
            pts = null;
        }
        if (null != orgPts) {
            orgPts = null;
        }

        if (savedMatrix != null) {
            savedMatrix.reset();
            savedMatrix = null;
        }
        if (downTouch != null) {
            downTouch = null;
        }
        if (midPoint != null) {
            midPoint = null;
        }

        if (clipPath != null) {
            clipPath.reset();
            clipPath = null;
        }

        if (maskPath != null) {
            maskPath.reset();
            maskPath = null;
        }

        if (null != bitmap) {
            bitmap = BitmapUtils.recycle(bitmap);
        }
        if (matrix != null) {
            matrix.reset();
            matrix = null;
        }

        if (clipRegion != null) {
            clipRegion.setEmpty();
            clipRegion = null;
        }

        if (bitmapPaint != null) {
            bitmapPaint.reset();
            bitmapPaint = null;
        }

        if (maskPaint != null) {
            maskPaint.reset();
            maskPaint = null;
        }

        if (borderPaint != null) {
            borderPaint.reset();
            borderPaint = null;
        }

        if (crosshairPaint != null) {
            crosshairPaint.reset();
            crosshairPaint = null;
        }

        if (outlinePaint != null) {
            outlinePaint.reset();
            outlinePaint = null;
        }

        if (null != pathBounds) {
            pathBounds.setEmpty();
            pathBounds = null;
        }

        if (null != boundsRect) {
            boundsRect.setEmpty();
            boundsRect = null;
        }

        if (null != borderPath) {
            borderPath.reset();
            borderPath = null;
        }

        if (null != center) {
            center = null;
        }

        if (null != listener) {
            listener = null;
        }

        if(null!=shaderBitmap){
            BitmapUtils.recycle(shaderBitmap);
            shaderBitmap=null;
        }

    }

    public Bitmap getShaderBitmap() {
        return shaderBitmap;
    }

    /**
     * The previous pattern bitmap is recycled before the new one is stored, so callers must not
     * still use it; the new bitmap is held until the next call or release. REPEAT on both axes
     * tiles it along the whole stroke.
     */
    public void setShaderBitmap(Bitmap shaderBitmap) {
        BitmapUtils.recycle(this.shaderBitmap);
        this.shaderBitmap = shaderBitmap;
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        BitmapShader shader = new BitmapShader(shaderBitmap, tileMode, tileMode);
        borderPaint.reset();
        setStyle(borderPaint, borderWidth);
        borderPaint.setShader(shader);
        highlighted = false;
    }

    public RectF getPathBounds() {
        return pathBounds;
    }

    public Rect getBounds() {
        return boundsRect;
    }

    // Centres the (new) bitmap in the path and redraws the item's area.
    public void refresh() {
        centerBitmap();
        collageView.invalidate(boundsRect);
    }

    /**
     * Đổi trung tâm
     */
    public PointF center = new PointF();

    /**
     * Lấy góc
     */
    public float angle = 0;
    public boolean handleCrossLines = false;
    public static final boolean DEBUG_ENABLED = false;
    public float flingX;
    public float flingY;

    /**
     * Maps the four bitmap corners through the affine part of the matrix, returned as (0,h),
     * (w,h), (w,0), (0,0); all zeros without a bitmap or matrix. For translate (10,20), scale 2
     * and a 100x50 bitmap: (10,120), (210,120), (210,20), (10,20).
     */
    private float[] getBitmapCorners() {
        final float[] mMatrixValues = new float[9];
        float[] pts = new float[8];
        if (matrix != null && bitmap != null) {
            matrix.getValues(mMatrixValues);

            float x2 = (0 * mMatrixValues[0]) + (0 * mMatrixValues[1]) +
                    mMatrixValues[2];
            float y2 = (0 * mMatrixValues[3]) + (0 * mMatrixValues[4]) +
                    mMatrixValues[5];

            float x3 = (bitmap.getWidth() * mMatrixValues[0]) +
                    (0 * mMatrixValues[1]) + mMatrixValues[2];
            float y3 = (bitmap.getWidth() * mMatrixValues[3]) +
                    (0 * mMatrixValues[4]) + mMatrixValues[5];

            float x0 = (0 * mMatrixValues[0]) +
                    (bitmap.getHeight() * mMatrixValues[1]) + mMatrixValues[2];
            float y0 = (0 * mMatrixValues[3]) +
                    (bitmap.getHeight() * mMatrixValues[4]) + mMatrixValues[5];

            float x1 = (bitmap.getWidth() * mMatrixValues[0]) +
                    (bitmap.getHeight() * mMatrixValues[1]) + mMatrixValues[2];
            float y1 = (bitmap.getWidth() * mMatrixValues[3]) +
                    (bitmap.getHeight() * mMatrixValues[4]) + mMatrixValues[5];

            pts[0] = x0;
            pts[1] = y0;
            pts[2] = x1;
            pts[3] = y1;
            pts[4] = x3;
            pts[5] = y3;
            pts[6] = x2;
            pts[7] = y2;
        }
        return pts;
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180; the
     * event must hold at least two pointers.
     */
    private float getRotationAngle(MotionEvent event) {
        double deltaY = (event.getY(0) - event.getY(1));
        double deltaX = (event.getX(0) - event.getX(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Midpoint of the diagonal from the mapped (0,0) to the mapped (w,h), which is the mapped
     * bitmap centre; for the corner example that is (110,70).
     */
    private float[] getBitmapCenter() {
        float[] pts = getBitmapCorners();
        final float xc = (pts[6] + pts[2]) / 2;
        final float yc = (pts[7] + pts[3]) / 2;
        return new float[]{xc, yc};
    }

    /**
     * Centre-crop: the bitmap is centred on the bounds and scaled by the larger ratio so it covers
     * them. A 100x50 bitmap in 300x200 bounds shifts to (100,75), takes scale max(3,4)=4 about
     * (150,100), becomes 400x200 and overhangs 50 px on each side. Any earlier transform is
     * replaced.
     */
    public void centerBitmap() {
        if (pathBounds.isEmpty() || bitmap == null) {
            // Don't center to invalid path
            return;
        }

        float shiftX = pathBounds.centerX();
        float shiftY = pathBounds.centerY();
        shiftX -= (bitmap.getWidth() / 2);
        shiftY -= (bitmap.getHeight() / 2);

        float scaleX = pathBounds.width() / bitmap.getWidth();
        float scaleY = pathBounds.height() / bitmap.getHeight();
        float scale = Math.max(scaleX, scaleY);

        float pivotX = pathBounds.centerX();
        float pivotY = pathBounds.centerY();

        matrix.setTranslate(shiftX, shiftY);
        matrix.postScale(scale, scale, pivotX, pivotY);
    }

    public Region getClipRegion() {
        return clipRegion;
    }

    /**
     * Applied after the current transform, so dx and dy are in view pixels.
     */
    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        collageView.invalidate(boundsRect);
    }

    /**
     * The pivot is the mapped (0,h) corner of the bitmap, which stays fixed while the rest scales;
     * without a bitmap it is (0,0).
     */
    public void zoom(float scaleFactor) {
        matrix.postScale(scaleFactor, scaleFactor,
                getBitmapCorners()[0], getBitmapCorners()[1]);
        collageView.invalidate(boundsRect);
        Logger.log("fafoaj===" + scaleFactor);
    }

    /**
     * Rotating about the mapped bitmap centre turns the image in place.
     */
    public void rotate(float degree) {
        matrix.postRotate(degree, getBitmapCenter()[0],
                getBitmapCenter()[1]);
        collageView.invalidate(boundsRect);
    }

    /**
     * Whether the angle, rounded to whole degrees, is a multiple of 90 between 0 and 360.
     */
    private boolean isSnapAngle(float angle) {
        // abs is applied after rounding, so -89.6 becomes 90 and counts, while 450 does not.
        float rounded = Math.abs(Math.round(angle));
        return rounded == 0 || rounded == 90 || rounded == 180 || rounded == 270 || rounded == 360;
    }

    public float baseAngle = 0;
    public float threshold = 0.05f;
    public float newAngle = 0;

    // We can be in one of these 3 states
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // A touch outside the clip region returns false, so this item does not take the
                // gesture.
                if (!clipRegion.contains((int)(event.getX(0)),
                        (int)(event.getY(0)))) {
                    return false;
                }

                if (listener != null) {
                    listener.onItemPressed(index);
                }

                // Snapshot and first touch point are taken together so every later move is
                // relative to this moment.
                savedMatrix.set(matrix);
                downTouch.set(event.getX(), event.getY());
                mode = DRAG;
                collageView.invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // getTouchSpacing gives 0 for any pointer count other than two, so the 10 px check
                // also keeps a third finger from entering zoom and avoids dividing by a tiny
                // spacing later.
                spacing = getTouchSpacing(event);
                if (spacing > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                // The rotation baseline is recorded even when zoom is not entered.
                saveRotation = getRotationAngle(event);
                break;


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, even when another stays down; there is no
                // return to DRAG.
                mode = NONE;
                if (listener == null) {
                    // Returns true with no listener, so the event still counts as handled.
                    return true;
                }
                listener.onItemReleased(index);
                break;

            case MotionEvent.ACTION_MOVE:
                // The offset from downTouch is applied to the restored snapshot, so dragging 30 px
                // right moves the image 30 px in total, however many move events arrive.
                if (mode == DRAG) {
                    // ...thì chúng tôi đang di chuyển và dịch

                    // Khôi phục bản sao lưu
                    matrix.set(savedMatrix);

                    // Tính khoảng cách di chuyển
                    matrix.postTranslate(event.getX() - downTouch.x,
                            event.getY() - downTouch.y);
                } else if (mode == ZOOM) {
                    // ..and if we're zooming
                    // thì chúng ta đang phóng to
                    float newSpacing = getTouchSpacing(event);

                    // Scale is the spacing ratio about the midpoint fixed at pointer down; fingers
                    // going from 100 to 150 px apart give 1.5.
                    if (newSpacing > 10f) {
                        matrix.set(savedMatrix);

                        float scale = (newSpacing / spacing);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // Rotation runs only with exactly two pointers, because getRotationAngle reads
                    // pointers 0 and 1, and only on the matrix just restored from the snapshot.
                    if (null != bitmap && event.getPointerCount() == 2 && newSpacing > 10f) {
                        // The angle change since the second finger landed is applied to the
                        // restored matrix, so it is the total rotation, not an increment.
                        currentRotation = getRotationAngle(event);
                        float rotation = currentRotation - saveRotation;
                        Logger.log(TAG, "rotation value=" + rotation);

                        float[] values = new float[9];
                        matrix.getValues(values);

                        // Các giá trị dịch
                        float tx = values[2];
                        float ty = values[5];

                        // Calculate the scaled dimensions
                        float scaleX = values[0];
                        Logger.log(TAG, "bitmap: w=" + bitmap.getWidth() +
                                "_h=" + bitmap.getHeight());

                        // The pivot adds half the bitmap size times values[0] to the translation,
                        // with values[0] used for both axes and the halving done in int; for tx
                        // 10, ty 20, scale 2 and a 100x50 bitmap with no rotation, that gives
                        // (110,70).
                        float px = tx + bitmap.getWidth() / 2 * scaleX;
                        float py = ty + bitmap.getHeight() / 2 * scaleX;

                        // THIẾT LẬP TRUNG TÂM HÌNH ẢNH
                        matrix.postRotate(rotation, px, py);
                    }
                }
                collageView.invalidate();
                break;
        }
        return true;
    }

    /**
     * Xác định khoảng cách giữa các điểm
     */
    public float getTouchSpacing(MotionEvent event) {
        // With fingers 30 px apart in x and 40 px in y, the result is 50.
        if (event.getPointerCount() != 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Xác định điểm giữa của 2 ngón tay
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Average of pointers 0 and 1; the event must hold two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public float getTouchAngle(MotionEvent event) {
        // Returns 0 when the event or matrix is null; otherwise degrees in the range -180 to 180.
        float angle = 0;
        if (event != null && matrix != null) {
            float[] v = new float[9];
            matrix.getValues(v);
            // Angle from the mapped bitmap origin to the first pointer
            double radians = Math.
                    atan2(event.getY(0) - (v[4] * 0 + v[3] * 0 + v[5]),
                            event.getX(0) - (v[1] * 0 + v[0] * 0 + v[2]));
            return (float) Math.toDegrees(radians);
        }
        return angle;
    }

    /**
     * Sets zoom limits from the bitmap's longer side against the matching display side. For a 1080
     * px wide display and a 2000x1000 bitmap: 2000 is at least 270, so min is 270/2000 = 0.135;
     * 2000 exceeds 1080, so max is 1, then 2. A null bitmap leaves both values unchanged.
     */
    private void fitBitmap() {
        if (bitmap != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int mDisplayWidth = metrics.widthPixels;
            int mDisplayHeight = metrics.heightPixels;

            if (bitmap.getWidth() >= bitmap.getHeight()) {
                // Display size divided by 4 uses int division, so 1080 gives 270; a side below
                // that keeps min at 1.
                if (bitmap.getWidth() < (mDisplayWidth / 4)) {
                    minScale_fit = 1f;
                } else {
                    minScale_fit = (float) (mDisplayWidth / 4) / bitmap.getWidth();
                }
                if (bitmap.getWidth() > mDisplayWidth) {
                    maxScale_fit = 1f;
                } else {
                    maxScale_fit = (float) mDisplayWidth / bitmap.getWidth();
                }

            } else {
                if (bitmap.getHeight() < (mDisplayHeight / 4)) {
                    minScale_fit = 1f;
                } else {
                    minScale_fit = (float) (mDisplayHeight / 4) / bitmap.getHeight();
                }
                if (bitmap.getHeight() > mDisplayHeight) {
                    maxScale_fit = 1f;
                } else {
                    maxScale_fit = (float) mDisplayHeight / bitmap.getHeight();
                }
            }

            // The extra 1 is added on both branches, so max is at least 2.
            maxScale_fit = maxScale_fit + 1f;
        }
    }


}
