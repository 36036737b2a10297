/*
 * Shows a bitmap as a sticker on the collage view. setBitmap resets the shared matrix, lets the
 * base class reinitialise its bitmap state and controls, then scales the bitmap about its centre
 * so it covers about a twenty-fifth of the view. draw paints the bitmap through that matrix. While
 * showFrame is set, draw also outlines the transformed bitmap and centres an icon on each corner,
 * storing the icon rectangles in the inherited fields.
 */
package star.weddinganniversary.photoframe.photoframe.core.collage.editor.sticker.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.sticker.Sticker;

public class ImageSticker extends Sticker {

    public float scale = 0.0f;

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // If any of the three is null, nothing changes and the previous bitmap stays.
        if (matrix != null && bitmap != null && collageView != null) {
            // Reset first so earlier moves, rotations and zooms do not carry over to the new
            // bitmap.
            matrix.reset();
            this.bitmap = bitmap;
            initBitmapState();
            initControls();
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // scale the sticker so that it covers about 1/25 of the view area
            float fitScale = (float) Math.sqrt(((float) (collageView.getHeight() * collageView.getWidth())) / 25.0f / ((float) (width * height)));
            // Scaling about the bitmap's centre keeps that point fixed instead of shrinking toward
            // the top left corner.
            matrix.postScale(fitScale, fitScale, ((float) width) / 2.0f, ((float) height) / 2.0f);
            matrix.postTranslate(0.0f, 0.0f);
            collageView.invalidate();
        }
    }

    public ImageSticker(CollageView collageView, int index) {
        super(collageView);
        this.index = index;
        this.stickerType = 0;
        init();
    }

    public ImageSticker(CollageView collageView) {
        super(collageView);
        this.stickerType = 0;
        init();
    }

    private void init() {
        this.scaleLimit = 1.2f;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.bitmap != null && this.matrix != null) {
            canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
            // One missing rectangle or icon skips the whole frame, not just that corner.
            if (showFrame && this.topRightRect != null && this.bottomRightRect != null && this.bottomLeftRect != null && this.topLeftRect != null && topRightIcon != null && bottomRightIcon != null && bottomLeftIcon != null && topLeftIcon != null) {
                this.matrix.getValues(this.matrixValues);
                int width = this.bitmap.getWidth();
                int height = this.bitmap.getHeight();
                float[] values = this.matrixValues;
                // map the four bitmap corners through the matrix
                float topLeftX = values[0] * 0.0f + (values[2] + values[1] * 0.0f);
                float topLeftY = values[4] * 0.0f + values[3] * 0.0f + values[5];
                float topRightX = values[1] * 0.0f + values[0] * width + values[2];
                float topRightY = values[4] * 0.0f + values[3] * width + values[5];
                float bottomLeftX = values[2] + (values[1] * height + values[0] * 0.0f);
                float bottomLeftY = values[5] + (values[4] * height + values[3] * 0.0f);
                float bottomRightX = values[1] * height + values[0] * width + values[2];
                float bottomRightY = values[4] * height + values[3] * width + values[5];
                // Each rectangle is centred on its corner. Because >> 1 rounds down, a 45 pixel
                // icon gets 22 pixels on each side.
                this.topRightRect.left = (int) (topRightX - ((float) (topRightIconWidth >> 1)));
                this.topRightRect.right = (int) (topRightX + ((float) (topRightIconWidth >> 1)));
                this.topRightRect.top = (int) (topRightY - ((float) (topRightIconHeight >> 1)));
                this.topRightRect.bottom = (int) (topRightY + ((float) (topRightIconHeight >> 1)));
                this.bottomRightRect.left = (int) (bottomRightX - ((float) (bottomRightIconWidth >> 1)));
                this.bottomRightRect.right = (int) (bottomRightX + ((float) (bottomRightIconWidth >> 1)));
                this.bottomRightRect.top = (int) (bottomRightY - ((float) (bottomRightIconHeight >> 1)));
                this.bottomRightRect.bottom = (int) (bottomRightY + ((float) (bottomRightIconHeight >> 1)));
                this.topLeftRect.left = (int) (topLeftX - ((float) (topLeftIconWidth >> 1)));
                this.topLeftRect.right = (int) (topLeftX + ((float) (topLeftIconWidth >> 1)));
                this.topLeftRect.top = (int) (topLeftY - ((float) (topLeftIconHeight >> 1)));
                this.topLeftRect.bottom = (int) (topLeftY + ((float) (topLeftIconHeight >> 1)));
                this.bottomLeftRect.left = (int) (bottomLeftX - ((float) (bottomLeftIconWidth >> 1)));
                this.bottomLeftRect.right = (int) (bottomLeftX + ((float) (bottomLeftIconWidth >> 1)));
                this.bottomLeftRect.top = (int) (bottomLeftY - ((float) (bottomLeftIconHeight >> 1)));
                this.bottomLeftRect.bottom = (int) (bottomLeftY + ((float) (bottomLeftIconHeight >> 1)));
                // The lines are drawn before the icons, so the icons cover the line ends at the
                // corners.
                canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, framePaint);
                canvas.drawLine(topRightX, topRightY, bottomRightX, bottomRightY, framePaint);
                canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, framePaint);
                canvas.drawLine(bottomLeftX, bottomLeftY, topLeftX, topLeftY, framePaint);
                canvas.drawBitmap(topRightIcon, null, this.topRightRect, null);
                canvas.drawBitmap(bottomRightIcon, null, this.bottomRightRect, null);
                canvas.drawBitmap(bottomLeftIcon, null, this.bottomLeftRect, null);
                canvas.drawBitmap(topLeftIcon, null, this.topLeftRect, null);
            }
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
