/*
 * Renders text as a sticker. The text is split at newlines and wrapped to maxWidth minus padding,
 * and a transparent ARGB_4444 bitmap is sized for the result. Each draw clears that bitmap, paints
 * the lines with the current alignment and spacing, and draws it through the shared matrix. The
 * setters for size, spacing, typeface and alignment rebuild the bitmap through updateTextBitmap,
 * which passes it to setBitmap. setBitmap recycles the old bitmap, binds textCanvas to the new one
 * and reinitialises the inherited state and controls. While showFrame is set, draw also outlines
 * the bitmap and places a corner icon on each corner.
 */
package star.weddinganniversary.photoframe.photoframe.core.collage.editor.sticker.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.Logger;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.bitmap.BitmapUtils;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.sticker.Sticker;

public class TextSticker extends Sticker {

    public static final int MIN_TEXT_SIZE = 12;

    public static final int MAX_LINE_SPACING = 100;

    public static final int MIN_LINE_SPACING = 0;

    /**
     * getStartX reads these codes, and any other value draws lines left aligned.
     */
    public static final int ALIGN_LEFT = 17;

    public static final int ALIGN_CENTER = 18;

    public static final int ALIGN_RIGHT = 19;

    public static final String TAG = "TextSticker";

    /**
     * Because it is static, each new sticker overwrites the value for every instance; it holds the
     * getDimension pixel value truncated to an int.
     */
    public static int defaultTextSize;

    public static final int MAX_TEXT_SIZE = 62;

    /**
     * Only used to measure the bitmap width when text is empty; draw paints lines built from text
     * alone.
     */
    public String hintText;

    public String text;

    public int textColor;

    public TextPaint textPaint;

    public Canvas textCanvas;

    public boolean firstLayout;

    public int screenWidth;

    public int screenHeight;

    public int padding;

    /**
     * Set in init to eight ninths of the screen width, for example 960 on a 1080 pixel screen.
     */
    public int maxWidth;

    public String[] lines;

    public Bitmap textBitmap;

    public DisplayMetrics displayMetrics;

    /**
     * Built by updateTextBitmap and read on every draw, so it must be rebuilt after text, size or
     * typeface change.
     */
    public ArrayList<String> wrappedLines = new ArrayList<>();

    public int textSize = 0;

    public int lineSpacing = 0;

    public int alignment = ALIGN_LEFT;

    public void applyTextSize() {
        // Converts sp to pixels with the display's scaled density: 20 sp at density 3 gives 60 px.
        // getTextSize returns this pixel value, not textSize.
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) this.textSize, this.displayMetrics));
        updateTextBitmap();
    }

    // wraps the text into lines and creates a bitmap large enough to hold them
    private void updateTextBitmap() {
        // String.split drops trailing empty strings, so "a\n\n" gives one line. Empty text gives
        // one empty line, which autoSplit returns unchanged.
        this.lines = splitLines(this.text);
        this.wrappedLines.clear();
        for (int i = 0; i < this.lines.length; i++) {
            String[] parts = autoSplit(this.lines[i], this.textPaint, (float) (this.maxWidth - this.padding));
            if (parts.length > 0) {
                if (parts.length == 1) {
                    this.wrappedLines.add(this.lines[i]);
                } else {
                    for (String part : parts) {
                        this.wrappedLines.add(part);
                    }
                }
            }
        }
        Logger.log(TAG, Outline.startBuilder("text size=").append(this.wrappedLines.size()).toString());
        for (int i = 0; i < this.wrappedLines.size(); i++) {
            Logger.log(TAG, Outline.buildLabel("text at ", i, " : ").append(this.wrappedLines.get(i)).toString());
        }
        // The hint replaces empty text only for the width; the height below still counts the
        // wrapped lines.
        String measuredText = this.text;
        if (measuredText == null || TextUtils.isEmpty(measuredText)) {
            measuredText = this.hintText;
        }
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Ascent -40, descent 10, three lines, spacing 10 and leading 0 give 50 * 3 + 10 * 2 = 170
        // pixels.
        float totalHeight = (fontMetrics.descent - fontMetrics.ascent) * ((float) this.wrappedLines.size()) + (Math.abs(((float) this.lineSpacing) + this.textPaint.getFontMetrics().leading) * ((float) (this.wrappedLines.size() - 1)));
        // Measures the whole string, not its widest wrapped line. Once it reaches maxWidth it is
        // capped at maxWidth + padding, for example 980 on a 1080 pixel screen.
        int bitmapWidth = (int) this.textPaint.measureText(measuredText);
        if (bitmapWidth >= this.maxWidth) {
            bitmapWidth = this.padding + this.maxWidth;
        }
        // A zero size or an OutOfMemoryError leaves the previous bitmap in place, because
        // createBitmap fails before setBitmap runs.
        if (bitmapWidth > 0 && totalHeight > 0.0f) {
            try {
                Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, Math.round(totalHeight), Bitmap.Config.ARGB_4444);
                Logger.log(TAG, "bmp w=" + newBitmap.getWidth() + "_h=" + newBitmap.getHeight());
                setBitmap(newBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    public void resetPosition() {
        // Only the first call after construction moves the sticker to the origin. After that,
        // later calls keep the user's placement.
        if (this.firstLayout) {
            this.matrix.setTranslate(0.0f, 0.0f);
            collageView.invalidate();
            this.firstLayout = false;
        }
    }

    public void setLineSpacing(int lineSpacing) {
        // Values outside 0 to 100 are ignored and the bitmap is not rebuilt.
        if (lineSpacing >= MIN_LINE_SPACING && lineSpacing <= MAX_LINE_SPACING) {
            this.lineSpacing = lineSpacing;
            updateTextBitmap();
        }
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        updateTextBitmap();
    }

    private String[] splitLines(String text) {
        return text.split("\n");
    }

    // breaks a line into pieces that fit into the given width
    private String[] autoSplit(String text, Paint paint, float width) {
        Logger.log(TAG, "autoSplit: content=" + text);
        int length = text.length();
        float textWidth = paint.measureText(text);
        Logger.log(TAG, "autoSplit: textWidth=" + textWidth + "_width=" + width);
        if (textWidth <= width) {
            return new String[]{text};
        }
        // A piece ends before the character that would make it wider than width (a single
        // character wider than width is a piece of its own), so there are at most as many pieces
        // as characters. The remainder at the end of the string becomes the last piece, and the
        // array is cut to the pieces.
        String[] pieces = new String[length];
        // With width 100 and six 30 pixel characters, "abcd" measures 120, so "abc" is cut and
        // start moves to 3. "def" then reaches the end, giving ["abc", "def"]. The end - 1 > start
        // test keeps each cut piece at least one character long.
        int end = 1;
        int start = 0;
        int count = 0;
        while (start < length && count < length) {
            if (end - 1 > start && paint.measureText(text, start, end) > width) {
                pieces[count] = (String) text.subSequence(start, end - 1);
                count++;
                start = end - 1;
            }
            if (start < end && end == length) {
                pieces[count] = (String) text.subSequence(start, end);
                return Arrays.copyOf(pieces, count + 1);
            }
            end++;
        }
        return pieces;
    }

    // x position of a line for the current alignment (17 left, 18 center, 19 right)
    private float getStartX(String line) {
        // Reads bitmap, so it is only called from draw after the bitmap check.
        float startX = 0.0f;
        if (line != null && !line.isEmpty()) {
            float anchor;
            float textWidth;
            // For a 400 pixel bitmap and a 200 pixel line, centre gives 200 - 100 = 100 and right
            // gives 400 - 200 = 200. A line wider than the bitmap gives a negative x, which draw
            // raises to 0.
            if (this.alignment == ALIGN_CENTER) {
                anchor = (float) (bitmap.getWidth() >> 1);
                textWidth = this.textPaint.measureText(line) / 2.0f;
            } else {
                if (this.alignment != ALIGN_RIGHT) {
                    return 0.0f;
                }
                anchor = (float) bitmap.getWidth();
                textWidth = this.textPaint.measureText(line);
            }
            startX = anchor - textWidth;
        }
        return startX;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // The old bitmap is recycled at once, so nothing may still draw it. The new bitmap must
        // not be null, since its size is read immediately and draw paints into it through
        // textCanvas.
        this.bitmap = BitmapUtils.recycle(this.bitmap);
        this.bitmap = bitmap;
        Logger.log(TAG, Outline.startBuilder("bmp: w=").append(this.bitmap.getWidth()).append("_h=").append(this.bitmap.getHeight()).toString());
        this.textCanvas = new Canvas(this.bitmap);
        // anti-alias and bitmap filtering
        this.textCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        initBitmapState();
        initControls();
        collageView.invalidate();
    }

    public TextSticker(CollageView collageView, int index) {
        super(collageView);
        this.index = index;
        this.stickerType = 1;
        init();
    }

    @Override
    public void release() {
        // After this, textPaint and wrappedLines are null and both draw and the setters read them,
        // so a released sticker is not used again.
        super.release();
        if (this.textPaint != null) {
            this.textPaint.reset();
            this.textPaint = null;
        }
        if (this.textCanvas != null) {
            this.textCanvas = null;
        }
        if (this.textBitmap != null) {
            this.textBitmap = BitmapUtils.recycle(this.textBitmap);
        }
        if (this.displayMetrics != null) {
            this.displayMetrics = null;
        }
        if (this.wrappedLines != null) {
            this.wrappedLines.clear();
            this.wrappedLines = null;
        }
    }

    public TextSticker(CollageView collageView) {
        super(collageView);
        this.stickerType = 1;
        init();
    }

    public void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        updateTextBitmap();
    }

    private void init() {
        defaultTextSize = (int) context.getResources().getDimension(R.dimen.default_sticker_text_size);
        this.textSize = defaultTextSize;
        this.hintText = context.getString(R.string.input_text);
        this.textColor = Color.BLACK;
        this.text = "";
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = this.displayMetrics.widthPixels;
        this.screenHeight = this.displayMetrics.heightPixels;
        // anti-aliased, linear text
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) defaultTextSize, this.displayMetrics));
        this.textPaint.setColor(this.textColor);
        this.padding = 20;
        this.maxWidth = (this.screenWidth * 8) / 9;
        // Until the first rebuild, wrappedLines is empty too, so draw paints no text.
        this.lines = new String[0];
        this.firstLayout = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.bitmap != null && !this.bitmap.isRecycled() && this.matrix != null) {
            if (this.textPaint != null && this.textPaint.getShader() != null) {
                // The shader follows the sticker's move, zoom and rotation, so gradient or pattern
                // fills stay aligned with the text.
                this.textPaint.getShader().setLocalMatrix(this.matrix);
            }
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // Distance between baselines; it adds lineSpacing but not the font's leading.
            float lineHeight = fontMetrics.descent - fontMetrics.ascent + ((float) this.lineSpacing);
            float offsetY = 0.0f;
            // The bitmap is cleared first, so the text of the previous draw does not stay under it.
            this.bitmap.eraseColor(Color.TRANSPARENT);
            for (int i = 0; i < this.wrappedLines.size(); i++) {
                String line = this.wrappedLines.get(i);
                if (line == null) {
                    line = "";
                }
                // vertical offset that centers the block of lines in the bitmap
                float centerOffset = ((fontMetrics.descent + fontMetrics.ascent) / 2.0f) + ((lineHeight * ((float) (this.wrappedLines.size() - 1))) / 2.0f);
                float startX = getStartX(line);
                Logger.log(TAG, "startX=" + startX);
                if (startX < 0.0f) {
                    startX = 0.0f;
                }
                // Text is painted into the sticker's own cleared bitmap on every draw, and that
                // bitmap is then drawn through the matrix.
                this.textCanvas.drawText(line, startX, (((float) (this.bitmap.getHeight() >> 1)) - centerOffset) + offsetY, this.textPaint);
                offsetY += lineHeight;
            }
            canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
            if (showFrame) {
                this.matrix.getValues(this.matrixValues);
                float width = (float) this.bitmap.getWidth();
                float height = (float) this.bitmap.getHeight();
                float[] values = this.matrixValues;
                // map the four bitmap corners through the matrix
                float topLeftX = values[2];
                float topLeftY = values[5];
                float topRightX = values[0] * width + values[2];
                float topRightY = values[5] + values[3] * width;
                float bottomLeftX = values[2] + values[1] * height;
                float bottomLeftY = values[5] + values[4] * height;
                float bottomRightX = values[1] * height + values[0] * width + values[2];
                float bottomRightY = values[4] * height + values[3] * width + values[5];
                // Each icon rectangle is centred on its corner, with half the icon size (rounded
                // down) on each side.
                this.topRightRect.left = (int) (topRightX - ((float) (topRightIconWidth >> 1)));
                this.topRightRect.right = (int) (topRightX + ((float) (topRightIconWidth >> 1)));
                this.topRightRect.top = (int) (topRightY - ((float) (topRightIconHeight >> 1)));
                this.topRightRect.bottom = (int) (topRightY + ((float) (topRightIconHeight >> 1)));
                this.topLeftRect.left = (int) (topLeftX - ((float) (topLeftIconWidth >> 1)));
                this.topLeftRect.right = (int) (((float) (topLeftIconWidth >> 1)) + topLeftX);
                this.topLeftRect.top = (int) (topLeftY - ((float) (topLeftIconHeight >> 1)));
                this.topLeftRect.bottom = (int) (((float) (topLeftIconHeight >> 1)) + topLeftY);
                this.bottomRightRect.left = (int) (bottomRightX - ((float) (bottomRightIconWidth >> 1)));
                this.bottomRightRect.right = (int) (bottomRightX + ((float) (bottomRightIconWidth >> 1)));
                this.bottomRightRect.top = (int) (bottomRightY - ((float) (bottomRightIconHeight >> 1)));
                this.bottomRightRect.bottom = (int) (bottomRightY + ((float) (bottomRightIconHeight >> 1)));
                this.bottomLeftRect.left = (int) (bottomLeftX - ((float) (bottomLeftIconWidth >> 1)));
                this.bottomLeftRect.right = (int) (bottomLeftX + ((float) (bottomLeftIconWidth >> 1)));
                this.bottomLeftRect.top = (int) (bottomLeftY - ((float) (bottomLeftIconHeight >> 1)));
                this.bottomLeftRect.bottom = (int) (bottomLeftY + ((float) (bottomLeftIconHeight >> 1)));
                canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, framePaint);
                canvas.drawLine(topRightX, topRightY, bottomRightX, bottomRightY, framePaint);
                canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, framePaint);
                canvas.drawLine(bottomLeftX, bottomLeftY, topLeftX, topLeftY, framePaint);
                canvas.drawBitmap(topLeftIcon, null, this.topLeftRect, null);
                canvas.drawBitmap(topRightIcon, null, this.topRightRect, null);
                canvas.drawBitmap(bottomRightIcon, null, this.bottomRightRect, null);
                canvas.drawBitmap(bottomLeftIcon, null, this.bottomLeftRect, null);
            }
        }
    }
}
