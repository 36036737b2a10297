/*
 * Shows one bitmap placed by a Matrix as a collage item, with an outline and corner handles while
 * it is enabled. setBitmap is the entry point: it resets the matrix, derives the half diagonal and
 * the min and max scale limits from the bitmap size, loads the handle icons and sizes the sticker
 * to about a twenty-fifth of the view area. draw maps the bitmap's four corners through the matrix
 * each frame, both to paint the outline and to move the handle hit rectangles with the sticker.
 * scaleBy uses the same limits to stop pinch scaling, while fitToView, resetTranslation and
 * setMatrix adjust the transform afterwards.
 */
package star.weddinganniversary.photoframe.photoframe.bubbletext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;

public class StickerItem extends BaseItem {
    public static final float DEFAULT_SCALE = 1.0f;
    public static final float TRANSLATE_X = 100.0f;
    public static final float TRANSLATE_Y = 95.0f;
    public static final String TAG = "StickerItem";
    /**
     * Used only for the content bitmap, so an alpha set through setAlpha fades the sticker but not
     * its outline or handles.
     */
    public Paint bitmapPaint;
    public final long startTime = 0;
    public float scale = StickerItem.DEFAULT_SCALE;
    /**
     * Collage width at which fitToView applies a ratio of 1; default 720.
     */
    public float referenceSize = 720;


    public StickerItem(CollageView collage) {
        super(collage);
        init();
    }


    /**
     * Reads context, so it has to run after the superclass constructor. The outline paint is a
     * 2-pixel anti-aliased stroke in the accent color; maxScale starts at 1.2 but is replaced once
     * setBitmap computes the limits.
     */
    private void init() {
        type = ItemType.STICKER;
        maxScale = 1.2f;
        deleteRect = new Rect();
        bounds = new Rect();
        flipRect = new Rect();
        editRect = new Rect();
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        bitmapPaint = new Paint();

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    private void loadIconsAndScale() {
        // One eighth of the view width is the smallest the longer side may shrink to, and the full
        // view width the largest it may grow to. With an 800-wide view and a 400x200 bitmap:
        // splitSize 100, minScale 100/400 = 0.25, maxScale 800/400 = 2. A side already under
        // splitSize gives minScale 1, and one wider than the view gives maxScale 1.
        float splitSize = collage.getWidth() / 8;
        if(contentBitmap.getWidth() >= contentBitmap.getHeight()){
            if (contentBitmap.getWidth() < splitSize) {
                minScale = 1f;
            } else {
                minScale = (1f * splitSize) / contentBitmap.getWidth();
            }

            if(contentBitmap.getWidth() > collage.getWidth()){
                maxScale = 1f;
            }else{
                maxScale = (1f * collage.getWidth()) / contentBitmap.getWidth();
            }

        }else{
            if (contentBitmap.getHeight() < splitSize) {
                minScale = 1f;
            } else {
                minScale = (1f * splitSize) / contentBitmap.getHeight();
            }

            if(contentBitmap.getHeight() > collage.getWidth()){
                maxScale = 1f;
            }else{
                maxScale = (1f * collage.getWidth()) / contentBitmap.getHeight();
            }
        }

        // Icons are decoded only while their field is null, so repeated setBitmap calls reuse
        // them.
        if (topIcon == null) {
            topIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_edit_2);
        }
        if (leftIcon == null) {
            leftIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete_2);
        }
        if (rightIcon == null) {
            rightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_flip_2);
        }
        if (bottomIcon == null) {
            bottomIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_resize_2);
        }

        // draw sizes the handle hit rectangles from these dimensions.
        deleteIconWidth = leftIcon.getWidth();
        deleteIconHeight = leftIcon.getHeight();
        resizeIconWidth = bottomIcon.getWidth();
        resizeIconHeight = bottomIcon.getHeight();
        flipIconWidth = rightIcon.getWidth();
        flipIconHeight = rightIcon.getHeight();
        editIconWidth = topIcon.getWidth();
        editIconHeight = topIcon.getHeight();
    }

    private void updateRadius() {
        // Half the unscaled diagonal, the distance from the centre to a corner at scale 1; a
        // 300x400 bitmap gives 250. scaleBy divides by it.
        baseDiagonal = Math.hypot(contentBitmap.getWidth(), contentBitmap.getHeight()) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || locked || contentBitmap == null) {
            return;
        }
        // Android's matrix layout is [scaleX, skewX, transX, skewY, scaleY, transY, ...], so a
        // bitmap point (x, y) maps to (v0·x + v1·y + v2, v3·x + v4·y + v5); each corner below
        // plugs in 0, the width or the height.
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float topLeftX = matrixValues[2] + matrixValues[1] * 0.0f + matrixValues[0] * 0;
        float topLeftY = matrixValues[3] * 0.0f + matrixValues[4] * 0.0f + matrixValues[5];
        float topRightX = matrixValues[2] + matrixValues[1] * 0.0f + matrixValues[0] * contentBitmap.getWidth();
        float topRightY = matrixValues[3] * contentBitmap.getWidth() + matrixValues[4] * 0.0f + matrixValues[5];
        float bottomLeftX = matrixValues[2] + matrixValues[1] * contentBitmap.getHeight() + matrixValues[0] * 0.0f;
        float bottomLeftY = matrixValues[3] * 0.0f + matrixValues[4] * contentBitmap.getHeight() + matrixValues[5];
        float bottomRightX = matrixValues[2] + matrixValues[1] * contentBitmap.getHeight() + matrixValues[0] * contentBitmap.getWidth();
        float bottomRightY = matrixValues[3] * contentBitmap.getWidth() + matrixValues[4] * contentBitmap.getHeight() + matrixValues[5];

        canvas.save();
        //draw bitmap
        canvas.drawBitmap(contentBitmap, matrix, bitmapPaint);

        // The handle rectangles are recomputed every frame even while disabled, so hit tests
        // always match the current position: delete is centred on the top-right corner, resize
        // (bounds) on bottom-right, edit on top-left and flip on bottom-left.
        deleteRect.left = (int) (topRightX - (deleteIconWidth / 2));
        deleteRect.right = (int) (topRightX + (deleteIconWidth / 2));
        deleteRect.top = (int) (topRightY - (deleteIconHeight / 2));
        deleteRect.bottom = (int) (topRightY + (deleteIconHeight / 2));

        bounds.left = (int) (bottomRightX - (resizeIconWidth / 2));
        bounds.right = (int) (bottomRightX + (resizeIconWidth / 2));
        bounds.top = (int) (bottomRightY - (resizeIconHeight / 2));
        bounds.bottom = (int) (bottomRightY + (resizeIconHeight / 2));

        editRect.left = (int) (topLeftX - (flipIconWidth / 2));
        editRect.right = (int) (topLeftX + (flipIconWidth / 2));
        editRect.top = (int) (topLeftY - (flipIconHeight / 2));
        editRect.bottom = (int) (topLeftY + (flipIconHeight / 2));

        flipRect.left = (int) (bottomLeftX - (editIconWidth / 2));
        flipRect.right = (int) (bottomLeftX + (editIconWidth / 2));
        flipRect.top = (int) (bottomLeftY - (editIconHeight / 2));
        flipRect.bottom = (int) (bottomLeftY + (editIconHeight / 2));

        // The outline and three handle icons appear only while the item is enabled; the icons are
        // drawn with no paint, so bitmapPaint's alpha does not reach them.
        if (enabled) {
            canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, paint);
            canvas.drawLine(topRightX, topRightY, bottomRightX, bottomRightY, paint);
            canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, paint);
            canvas.drawLine(bottomLeftX, bottomLeftY, topLeftX, topLeftY, paint);
            //handle selected state
            canvas.drawBitmap(leftIcon, null, deleteRect, null);
            canvas.drawBitmap(bottomIcon, null, bounds, null);
            canvas.drawBitmap(rightIcon, null, flipRect, null);
        }

        canvas.restore();
    }

    /**
     * The rate is applied around center after updateCenter() is called. The ratio of
     * getDistanceTo(bottom-right corner) to baseDiagonal serves as the current size: a shrink
     * (rate below 1) is refused once that ratio is at or below minScale, a grow once it is at or
     * above maxScale, and a rate of exactly 1 always passes. With baseDiagonal 250 and distance 60
     * the ratio is 0.24; with minScale 0.25, rate 0.9 is skipped and rate 1.1 is applied.
     */
    public void scaleBy(float rate) {
        updateCenter();
        float[] values = new float[9];
        matrix.getValues(values);
        float bottomRightX = values[2] + values[1] * contentBitmap.getHeight() + values[0] * contentBitmap.getWidth();
        float bottomRightY = values[5] + values[4] * contentBitmap.getHeight() + values[3] * contentBitmap.getWidth();
        if (getDistanceTo(bottomRightX, bottomRightY) / baseDiagonal > minScale || rate >= 1f) {
            if (getDistanceTo(bottomRightX, bottomRightY) / baseDiagonal < maxScale || rate <= 1f) {
                matrix.postScale(rate, rate, center.x, center.y);
            }
        }
    }

    public void resetTranslation(int height) {
        // Does nothing until screenWidth and screenHeight are positive. Subtracting transX and
        // transY puts the bitmap's top-left corner at the view origin.
        if (screenHeight > 0 && screenWidth > 0) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[2] + matrixValues[1] * 0 + matrixValues[0] * contentBitmap.getWidth();
            float translateY = matrixValues[5] + matrixValues[4] * 0 + matrixValues[3] * contentBitmap.getWidth();
            float currentTranslateX = matrixValues[2] + matrixValues[1] * contentBitmap.getHeight() + matrixValues[0] * contentBitmap.getWidth();
            float currentTranslateY = matrixValues[5] + matrixValues[4] * contentBitmap.getHeight() + matrixValues[3] * contentBitmap.getWidth();
            int halfBottom = resizeIconHeight / 2;
            int halfTop = deleteIconHeight / 2;

            // the computed corners are not used; the translation is always cleared, and scale and
            // rotation stay
            matrix.postTranslate(-matrixValues[2], -matrixValues[5]);
            collage.invalidate();
        }
    }

    @Override
    public float[] getPoints() {
        return null;
    }

    public void onScaleUpdate(int position, float scale) {

    }

    public void setReferenceSize(float ref_size) {
        this.referenceSize = ref_size;
    }

    @Override
    public void initContent() {
        // recycle icons and content bitmap
        Bitmap[] bitmaps = new Bitmap[]{leftIcon, rightIcon, topIcon, bottomIcon, contentBitmap};
        // Null entries are skipped, so this can run before a bitmap or icon has been set. Recycled
        // bitmaps cannot be drawn again afterwards.
        for (Bitmap bp : bitmaps) {
            if (bp != null) {
                bp.recycle();
            }
        }
    }

    // The alpha the sticker is drawn with; FragmentPhotoEditor saves and restores it.
    public int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    public void updateMatrixValues() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);

        float topLeftX0 = matrixValues[2] + matrixValues[1] * 0.0f + matrixValues[0] * 0;
        float topLeftY0 = matrixValues[5] + matrixValues[4] * 0.0f + matrixValues[3] * 0.0f;

        float topRightX0 = matrixValues[2] + matrixValues[1] * 0.0f + matrixValues[0] * contentBitmap.getWidth();
        float topRightY0 = matrixValues[5] + matrixValues[4] * 0.0f + matrixValues[3] * contentBitmap.getWidth();

        float bottomLeftX0 = matrixValues[2] + matrixValues[1] * contentBitmap.getHeight() + matrixValues[0] * 0.0f;
        float bottomLeftY0 = matrixValues[5] + matrixValues[4] * contentBitmap.getHeight() + matrixValues[3] * 0.0f;

        float bottomRightX0 = matrixValues[2] + matrixValues[1] * contentBitmap.getHeight() + matrixValues[0] * contentBitmap.getWidth();
        float bottomRightY0 = matrixValues[5] + matrixValues[4] * contentBitmap.getHeight() + matrixValues[3] * contentBitmap.getWidth();

    }

    public void fitToView() {
        // This is float division because referenceSize is a float, so a 1080-wide view gives 1.5,
        // which is then multiplied by scale. The pivot is the point (width/2, height/2), and the
        // fixed 100, 95 pixel offset is added after scaling, so the ratio does not enlarge it.
        float ratio = collage.getWidth() / referenceSize;
        int bitmapWidth = contentBitmap.getWidth();
        int bitmapHeight = contentBitmap.getHeight();
        matrix.postScale(ratio * this.scale, ratio * this.scale, bitmapWidth / 2f, bitmapHeight / 2f);
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(TRANSLATE_X, TRANSLATE_Y);
        matrix.postConcat(translateMatrix);
    }

    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    /**
     * Only fitToView reads it, and setBitmap overwrites it with its own computed value.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The item keeps the caller's Matrix object itself, so later changes through either reference
     * affect both.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * A failed decode returns null, which setBitmap ignores, keeping the previous bitmap.
     */
    public void setBitmapResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap contentBitmap) {
        // A null bitmap is ignored. The matrix is reset first so the new placement does not
        // compound the previous one, and contentBitmap is assigned before updateRadius and
        // loadIconsAndScale because both read it.
        if (contentBitmap != null) {
            matrix.reset();
            this.contentBitmap = contentBitmap;
            updateRadius();
            loadIconsAndScale();
            int imageWidth = this.contentBitmap.getWidth();
            int imageHeight = this.contentBitmap.getHeight();
            scaleDivisor = imageWidth;
            // scale so the bitmap covers about 1/25 of the view area
            scale = (float) Math.sqrt(collage.getHeight() * collage.getWidth() / 25.0f / (imageWidth * imageHeight));
            // A 1000x1000 view and a 400x250 bitmap give sqrt(1000000 / 25 / 100000) = sqrt(0.4) ≈
            // 0.63, about 253x158 on screen; the pivot keeps the bitmap centre at (200, 125).
            matrix.postScale(scale, scale, imageWidth / 2f, imageHeight / 2f);

            // Both offsets come from the view width. Continuing the example, x = 250 - 100 = 150
            // and y = 500 - 125 = 375, which puts the bitmap's centre at (350, 500).
            matrix.postTranslate(collage.getWidth() / 4f - imageWidth / 4f, collage.getWidth() / 2f - imageHeight / 2f);
        }
    }
}
