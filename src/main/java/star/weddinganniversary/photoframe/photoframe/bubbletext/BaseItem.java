/*
 * Base for a touch-editable overlay item (text or sticker) drawn on a CollageView. A Matrix maps
 * the item's contentBitmap into collage coordinates, and every move, flip, rotation and scale is
 * applied to that one matrix. In onTouchEvent, a first-finger down picks one action, a
 * second-finger down switches to pinch scaling, moves apply the chosen action, and up or cancel
 * reports to the ItemListener and clears the gesture flags. The shared center field is the pivot
 * for scaling and rotating, and it is recomputed by updateCenter, updateCenterFromTouch or rotate
 * before use. bounds and the delete, edit and flip rects are read without null checks, so they
 * must be set before touches arrive.
 */
package star.weddinganniversary.photoframe.photoframe.bubbletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.view.MotionEventCompat;

import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;

public abstract class BaseItem {
    public static final String TAG = "Base_Item";

    public ItemType type;
    public CollageView collage;
    public Context context;
    /**
     * Pivot for scaling and rotation in collage coordinates; it is only as current as the last
     * call to updateCenter, updateCenterFromTouch or rotate, and getDistanceTo and
     * getDistanceFromCenter measure from it.
     */
    public PointF center = new PointF();
    public boolean isScaling = false;
    public boolean isRotating = false;
    /**
     * Maps contentBitmap pixels to collage coordinates; corners are read as the translation plus
     * scale and skew times the bitmap width or height, and all edits are post-concatenated so they
     * act in collage space.
     */
    public Matrix matrix = new Matrix();
    /**
     * Becomes true once a drag step is accepted (past the 10px threshold and inside the collage);
     * it gates onDrag and onDragEnd and is cleared on up or cancel.
     */
    public boolean isMoved = false;
    public boolean isFinished = false;
    public boolean enabled = true;
    protected float scale = 1.0f; // Mặc định là 1.0
    /**
     * Limits for the size ratios checked in ACTION_MOVE; a step is refused only if it would move
     * further past a limit, so an item beyond one can still come back.
     */
    public float minScale = 0.5f;
    public float maxScale = 1.5f;
    public float startPinchDistance;
    public float lastPinchDistance;
    public float lastRotateAngle;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Reference width that the pinch check divides the current width (flipRect.left minus
     * bounds.left) by before comparing with minScale and maxScale.
     */
    public float scaleDivisor = 0.0f;
    public boolean isDragging;
    public boolean locked = false;
    public boolean flipped = false;
    /**
     * Reference length that the rotate-and-resize check divides the finger's distance from center
     * by.
     */
    public double baseDiagonal;
    public int deleteIconWidth;
    public int deleteIconHeight;
    public Bitmap topIcon, rightIcon, leftIcon, bottomIcon;
    public ItemListener listener;
    /**
     * Collage-space rects used by the touch tests; isInsideBounds and isTouchInRect dereference
     * them directly.
     */
    public Rect bounds, deleteRect, flipRect, editRect;
    public Bitmap contentBitmap;
    public int resizeIconWidth, resizeIconHeight;
    public int flipIconWidth;
    public Paint paint;

    public int editIconWidth, flipIconHeight;
    public int editIconHeight;
    public int screenWidth;
    public int screenHeight;
    public DisplayMetrics displayMetrics;
    /**
     * onDelete fires after the item removes itself from the collage list, onDrag on each move once
     * a drag has been accepted, and on release either onDragStateChanged(false) or onDragEnd
     * depending on whether the item moved.
     */
    public interface ItemListener {
        void onDrag(BaseItem item);

        void onDelete(BaseItem item);

        void onEdit(BaseItem item);

        void onDragStateChanged(BaseItem item, boolean isDragging);

        void onDragEnd(BaseItem item);
        void onOutsideTouch(BaseItem item);
    }

    public enum ItemType {
        TEXT,
        STICKER
    }

    public abstract void initContent();

    public abstract float[] getPoints();

    public void draw(Canvas canvas) {
    }


    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * context has to be taken from the collage before initScreenSize, which gets the WindowManager
     * through it.
     */
    public BaseItem(CollageView collage) {
        this.collage = collage;
        context = collage.getContext();
        initScreenSize();
    }

    /**
     * Reads the screen size through the context's WindowManager, so items work in any activity.
     */
    public void initScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        // The size is read once at construction and changes only if initScreenSize is called
        // again.
        screenHeight = point.y;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isInsideBounds(MotionEvent event) {
        int touchPadding = 20;  // 👈 Biên vùng chạm thêm 20px

        // The hit box grows 20px on every side; e.g. bounds left 100 and top 50 accept touches
        // from x 80 and y 30. Only the first pointer is tested, and edges count as inside.
        int extendedLeft = bounds.left - touchPadding;
        int extendedTop = bounds.top - touchPadding;
        int extendedRight = bounds.right + touchPadding;
        int extendedBottom = bounds.bottom + touchPadding;

        if (event.getX(0) < extendedLeft || event.getX(0) > extendedRight ||
                event.getY(0) < extendedTop || event.getY(0) > extendedBottom) {
            return false;  // Ngoài vùng cho phép
        }
        return true;  // Trong vùng chạm hợp lệ
    }


    public void moveWithBounds(int direction, float dx, float dy) {
        // center is refreshed from the matrix first so the edge test sees the item's current
        // middle.
        updateCenter();

        float centerX = center.x;
        float centerY = center.y;

        // A move is refused only when the center already lies past the collage edge on the side
        // named by direction; e.g. direction 3 with center.x = -5 blocks, direction 4 with the
        // same center moves. dx and dy are applied whole whatever direction is.
        if (!isOutsideCollage(direction, centerX, centerY)) {
            matrix.postTranslate(dx, dy);
        }
    }

    /**
     * Edges are the view's local 0..width and 0..height, the same space as center; a direction
     * outside 1 to 4 never blocks.
     */
    private boolean isOutsideCollage(int direction, float centerX, float centerY) {
        int[] location = new int[2];
        collage.getLocationOnScreen(location);

        int collageLeft = 0;
        int collageTop = 0;
        int collageRight = collage.getWidth();
        int collageBottom = collage.getHeight();

        // Hướng: 1 = lên, 2 = xuống, 3 = trái, 4 = phải
        switch (direction) {
            case 1:
                if (centerY < collageTop) return true;
                break;
            case 2:
                if (centerY > collageBottom) return true;
                break;
            case 3:
                if (centerX < collageLeft) return true;
                break;
            case 4:
                if (centerX > collageRight) return true;
                break;
        }
        return false;
    }


    public Matrix getMatrix() {
        return matrix;
    }

    public void updateCenter() {
        float[] values = new float[9];
        matrix.getValues(values);

        // x and y are the mapped bottom-right corner of the bitmap; setCenterPoint averages it
        // with the top-left (the translation). E.g. translation (100, 50), no scale or rotation,
        // 200x100 bitmap: corner (300, 150), center (200, 100).
        float x = values[Matrix.MTRANS_X] + values[Matrix.MSCALE_X] * contentBitmap.getWidth() + values[Matrix.MSKEW_X] * contentBitmap.getHeight();
        float y = values[Matrix.MTRANS_Y] + values[Matrix.MSKEW_Y] * contentBitmap.getWidth() + values[Matrix.MSCALE_Y] * contentBitmap.getHeight();

        setCenterPoint(x, y);
    }

    public void adjustForResize() {
        int[] oldSize = collage.getOldSize();
        ViewGroup.LayoutParams params = collage.getLayoutParams();

        Log.d(TAG, "CollageWidth = " + collage.getWidth() + " CollageHeight = " + collage.getHeight());

        // Only the translation is rescaled, by the new layout size over the size recorded before;
        // e.g. old width 500 and params.width 1000 give xScale 2 and move a translation of 40 to
        // 80, while scale and rotation stay as they were.
        float xScale = (float) params.width / oldSize[0];
        float yScale = (float) params.height / oldSize[1];

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        Log.d(TAG, "X_TRANS =" + matrixValues[Matrix.MTRANS_X] + " Y_TRANS = " + matrixValues[Matrix.MTRANS_Y]);

        matrixValues[Matrix.MTRANS_X] *= xScale;
        matrixValues[Matrix.MTRANS_Y] *= yScale;

        matrix.setValues(matrixValues);

        Log.d(TAG, "Change: " + " X_TRANS =" + matrixValues[Matrix.MTRANS_X] + " Y_TRANS = " + matrixValues[Matrix.MTRANS_Y]);

        collage.invalidate();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public ItemListener getListener() {
        return listener;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public boolean isTouchOnItem(MotionEvent event) {
        if (contentBitmap == null) return false;

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // Corners are taken as top-left, top-right, bottom-right, bottom-left of the mapped
        // bitmap, the winding isPointInQuad needs for its side lengths.
        float x1 = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * 0;
        float y1 = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * 0;

        float x2 = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X] * contentBitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * 0;
        float y2 = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSKEW_Y] * contentBitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * 0;

        float x4 = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * contentBitmap.getHeight();
        float y4 = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * contentBitmap.getHeight();

        float x3 = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X] * contentBitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * contentBitmap.getHeight();
        float y3 = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSKEW_Y] * contentBitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * contentBitmap.getHeight();

        float[] xPoints = {x1, x2, x3, x4};
        float[] yPoints = {y1, y2, y3, y4};

        float touchX = event.getX(0);
        float touchY = event.getY(0);

        return isPointInQuad(xPoints, yPoints, touchX, touchY);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or locked item returns false, so the event is reported as not consumed.
        if (!enabled || locked) return false;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // The first hit wins, tested in order: delete, edit, padded bounds (rotate), flip,
                // transformed quad (drag); a touch inside the padded bounds starts rotating even
                // where it also lies on the flip rect or the item.
                if (isTouchInRect(event, deleteRect)) {
                    // The item takes itself out of the collage's list before onDelete runs, so the
                    // listener sees the list without it.
                    collage.getListItem().remove(collage.getListItem().indexOf(this));

                    if (listener != null) listener.onDelete(this);

                } else if (isTouchInRect(event, editRect)) {
                    if (listener != null) listener.onEdit(this);

                } else if (isInsideBounds(event)) {
                    // Rotation starts from the angle between the mapped top-left corner and the
                    // finger, a pivot halfway between them, and the finger's distance from that
                    // pivot as the reference for resizing.
                    isRotating = true;
                    lastRotateAngle = getTouchAngle(event);
                    updateCenterFromTouch(event);
                    lastPinchDistance = getDistanceFromCenter(event);

                } else if (isTouchInRect(event, flipRect)) {
                    PointF midPoint = new PointF();
                    computeCenter(midPoint);

                    // Scaling x by -1 about the diagonal's midpoint mirrors the item in place;
                    // flipped tracks the parity, so two flips restore it.
                    matrix.postScale(-1f, 1f, midPoint.x, midPoint.y);
                    flipped = !flipped;

                } else if (isTouchOnItem(event)) {
                    isDragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                } else {
                    // A down that hits none of the areas redraws, tells the listener if there is
                    // one, and returns false so the gesture is not consumed.
                    collage.invalidate();
                    if (listener == null) return false;
                    listener.onOutsideTouch(this);
                    return false;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts pinch scaling only if the fingers are more than 20px
                // apart, e.g. (0,0) and (30,40) are 50px apart; with three or more fingers the
                // distance reads 0 and scaling stays off. Either way drag and rotate stop.
                if (getPinchDistance(event) > 20f) {
                    startPinchDistance = getPinchDistance(event);
                    isScaling = true;
                    updateCenterFromTouch(event);
                } else {
                    isScaling = false;
                }
                isDragging = false;
                isRotating = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (isScaling) {
                    float pinchDistance = getPinchDistance(event);
                    float scaleFactor = 1.0f;

                    if (pinchDistance != 0f && pinchDistance >= 20f) {
                        // The change is damped to 9% of the pinch ratio, measured against the
                        // distance at the second finger's down and applied again on each move;
                        // e.g. spreading from 100px to 200px gives 1 + (2 - 1) * 0.09 = 1.09 per
                        // event.
                        scaleFactor = 1f + (((pinchDistance / startPinchDistance) - 1f) * 0.09f);
                    }

                    float currentWidth = Math.abs(flipRect.left - bounds.left);
                    float scaledWidth = currentWidth * scaleFactor;

                    // E.g. scaleDivisor 200, width 290 and factor 1.09 give 316 / 200 = 1.58,
                    // above maxScale 1.5 while growing, so the factor falls back to 1; shrinking
                    // from there would be allowed.
                    if (
                            (scaledWidth / scaleDivisor > minScale || scaleFactor >= 1f) &&
                                    (scaledWidth / scaleDivisor < maxScale || scaleFactor <= 1f)
                    ) {
                        lastPinchDistance = getDistanceFromCenter(event);
                    } else {
                        scaleFactor = 1f;  // Không scale nếu vi phạm
                    }

                    // The pivot was set at the second finger's down from the first finger and the
                    // item's top-left corner.
                    matrix.postScale(scaleFactor, scaleFactor, center.x, center.y);


                } else if (isRotating) {
                    // The angle change around the top-left corner is doubled; e.g. the finger
                    // going from 30 to 35 degrees turns the item 10 degrees about center.
                    float rotateAngle = 2.0f * (getTouchAngle(event) - lastRotateAngle);
                    matrix.postRotate(rotateAngle, center.x, center.y);
                    lastRotateAngle = getTouchAngle(event);

                    // Distance from center also resizes the item by new distance over last
                    // accepted distance, e.g. 110 / 100 = 1.1, limited by distance over
                    // baseDiagonal; lastPinchDistance advances only on an accepted step, so a
                    // refused step is measured from the old distance next time.
                    float distanceFactor = getDistanceFromCenter(event) / lastPinchDistance;

                    // Kiểm tra biên trước khi scale
                    if (
                            (getDistanceFromCenter(event) / baseDiagonal > minScale || distanceFactor >= 1f) &&
                                    (getDistanceFromCenter(event) / baseDiagonal < maxScale || distanceFactor <= 1f)
                    ) {
                        lastPinchDistance = getDistanceFromCenter(event);
                        matrix.postScale(distanceFactor, distanceFactor, center.x, center.y);
                    }

                    // ✅ Kiểm tra nếu ngón tay ra ngoài bounds → Tắt rotate ngay lập tức
                    if (!isInsideBounds(event)) {
                        isRotating = false;  // Dừng rotate
                    }

                    matrix.postScale(1.0f, 1.0f, center.x, center.y);

                } else if (isDragging) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    float disX = x - lastTouchX;
                    float disY = y - lastTouchY;
                    Log.d(TAG, "disX = " + disX + " disY = " + disY);

                    // Kiểm tra nếu di chuyển nhỏ dưới ngưỡng → chưa tính là kéo
                    if (isMoved || Math.abs(disX) >= 10f || Math.abs(disY) >= 10f) {
                        // Before the first accepted step, moves under 10px on both axes leave
                        // lastTouchX/Y unchanged, so small moves add up until one axis reaches
                        // 10px. The collage test uses raw screen coordinates while the delta uses
                        // view coordinates.
                        if (isInsideCollage(event)) {
                            isMoved = true;
                            matrix.postTranslate(disX, disY);
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        // Outside the collage the item stays and isMoved keeps its value, so a
                        // drag that ends outside still reports its end. lastTouchX/Y are not
                        // updated while outside; on re-entry the item moves by the whole distance
                        // since the last accepted point.
                    }

                    // Gọi onDrag chỉ khi thực sự kéo
                    if (listener != null && isMoved) {
                        // Fires on every move while isMoved is true, including moves outside the
                        // collage after the drag has begun.
                        listener.onDrag(this);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A touch that began a drag but never moved reports onDragStateChanged(false), a
                // real drag reports onDragEnd; one needs isMoved false and the other true, so only
                // one fires.
                if (listener != null && isDragging && !isMoved && enabled) {
                    listener.onDragStateChanged(this, false);
                }

                // 🔥 Call onDragEnd ONLY Nếu DRAG THẬT
                if (listener != null && isMoved) {
                    listener.onDragEnd(this);
                }

                // All gesture flags are reset so the next ACTION_DOWN starts fresh; isFinished is
                // set on every up or cancel.
                isRotating = false;
                isDragging = false;
                isScaling = false;
                isFinished = true;
                isMoved = false;
                break;
        }
        return true;
    }
    // Điểm nằm trong tứ giác khi tổng diện tích bốn tam giác bằng diện tích hình chữ nhật
    private boolean isPointInQuad(float[] xPoints, float[] yPoints, float testX, float testY) {
        // a and b are the top and right sides, so a*b is the item's area while its quad stays a
        // rectangle, as translation, uniform scaling, rotation and the mirror flip keep it.
        double a = Math.hypot(xPoints[0] - xPoints[1], yPoints[0] - yPoints[1]);
        double b = Math.hypot(xPoints[1] - xPoints[2], yPoints[1] - yPoints[2]);
        double c = Math.hypot(xPoints[3] - xPoints[2], yPoints[3] - yPoints[2]);
        double d = Math.hypot(xPoints[0] - xPoints[3], yPoints[0] - yPoints[3]);

        double e = Math.hypot(testX - xPoints[0], testY - yPoints[0]);
        double f = Math.hypot(testX - xPoints[1], testY - yPoints[1]);
        double g = Math.hypot(testX - xPoints[2], testY - yPoints[2]);
        double h = Math.hypot(testX - xPoints[3], testY - yPoints[3]);

        double s1 = (a + e + f) / 2;
        double s2 = (b + f + g) / 2;
        double s3 = (c + g + h) / 2;
        double s4 = (d + h + e) / 2;

        // E.g. a 10x10 square touched at its middle: each triangle has base 10 and height 5, area
        // 25, sum 100 = a*b. If rounding drives a Heron product below zero its sqrt is NaN and the
        // test returns false.
        double originalArea = Math.sqrt(s4 * (s4 - d) * (s4 - e) * (s4 - h))
                + Math.sqrt(s3 * (s3 - c) * (s3 - g) * (s3 - h))
                + Math.sqrt(s2 * (s2 - b) * (s2 - f) * (s2 - g))
                + Math.sqrt(s1 * (s1 - a) * (s1 - e) * (s1 - f));

        double collageArea = a * b;

        return Math.abs(collageArea - originalArea) < 0.5;
    }

    public float getPinchDistance(MotionEvent event) {
        // Only an event with exactly two pointers has a pinch distance; e.g. fingers at (0,0) and
        // (3,4) give 5, below the 20px the callers require.
        if (event.getPointerCount() != 2) {
            return 0.0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public float getDistanceFromCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - center.x, event.getY(0) - center.y);
    }

    public float getTouchAngle(MotionEvent event) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        // Góc trên trái sau matrix transform
        float centerX = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X] * 0 + matrixValues[Matrix.MSKEW_X] * 0;
        float centerY = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSKEW_Y] * 0 + matrixValues[Matrix.MSCALE_Y] * 0;

        // atan2 gives degrees from -180 to 180, with 0 along +x and positive angles turning toward
        // +y, clockwise on screen.
        float touchX = event.getX(0);
        float touchY = event.getY(0);

        // Chính xác tính toán góc cảm ứng
        return (float) Math.toDegrees(Math.atan2(touchY - centerY, touchX - centerX));
    }

    public boolean isTouchInRect(MotionEvent event, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        float touchX = event.getX(0);
        float touchY = event.getY(0);

        // Edges count as a hit; rect must not be null.
        if (touchX < left || touchX > right || touchY < top || touchY > bottom) {
            return false;
        }
        return true;
    }

    public void computeCenter(PointF outPoint) {
        float[] values = new float[9];
        matrix.getValues(values);

        // Góc trên trái và góc dưới phải (dựa trên matrix transform)
        float x1 = values[Matrix.MTRANS_X] + values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * 0;
        float y1 = values[Matrix.MTRANS_Y] + values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * 0;

        // Same diagonal midpoint as updateCenter, but written to outPoint so the shared center
        // field is left unchanged.
        float x3 = values[Matrix.MTRANS_X] + values[Matrix.MSCALE_X] * contentBitmap.getWidth() + values[Matrix.MSKEW_X] * contentBitmap.getHeight();
        float y3 = values[Matrix.MTRANS_Y] + values[Matrix.MSKEW_Y] * contentBitmap.getWidth() + values[Matrix.MSCALE_Y] * contentBitmap.getHeight();

        // Trung điểm đường chéo
        outPoint.set((x1 + x3) / 2, (y1 + y3) / 2);
    }

    public float getDistanceTo(float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    private void setCenterPoint(float x, float y) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The zero-weighted terms reduce to the translation, the mapped top-left corner; center
        // becomes the midpoint between it and (x, y).
        center.set(((values[0] * 0.0f) + (values[1] * 0.0f) + values[2] + x) / 2.0f, ((values[3] * 0.0f) + (values[4] * 0.0f) + values[5] + y) / 2.0f);
    }

    public boolean isInsideCollage(MotionEvent event) {
        // Raw coordinates are screen-absolute, so they are checked against the collage's on-screen
        // rectangle, edges included.
        float touchX = event.getRawX();
        float touchY = event.getRawY();

        int[] location = new int[2];
        collage.getLocationOnScreen(location);
        int collageLeft = location[0];
        int collageTop = location[1];
        int collageWidth = collage.getWidth();
        int collageHeight = collage.getHeight();

        if (touchX < collageLeft || touchX > collageLeft + collageWidth ||
                touchY < collageTop || touchY > collageTop + collageHeight) {
            return false;
        }
        return true;
    }
    public void updateCenterFromTouch(MotionEvent event) {
        float[] values = new float[9];
        matrix.getValues(values);
        float originX = (values[0] * 0.0f) + (values[1] * 0.0f) + values[2];
        float originY = (values[3] * 0.0f) + (values[4] * 0.0f) + values[5];
        // The pivot is halfway between the first finger and the mapped top-left corner, the item's
        // middle only when the finger sits on the bottom-right corner; e.g. corner (100, 50) and
        // finger (300, 150) give (200, 100).
        center.set((event.getX(0) + originX) / 2.0f, (event.getY(0) + originY) / 2.0f);
    }
    public void rotate(float degrees) {
        // center is refreshed from the matrix so a rotation made in code turns the item about its
        // own middle, not a pivot left from the last gesture.
        updateCenter();
        matrix.postRotate(degrees, center.x, center.y);
    }
}
