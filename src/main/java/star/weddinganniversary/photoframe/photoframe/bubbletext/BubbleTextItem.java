/*
 * Draws a user-editable text caption as a movable, scalable item on a CollageView. Text changes
 * arrive through the TextWatcher callbacks or through setters; those that affect layout call
 * updateBitmap, which sizes a blank ARGB bitmap to the wrapped text. setBitmap keeps that blank as
 * sourceBitmap and a mutable working copy as contentBitmap. On each draw the copy is refreshed
 * from the blank, the wrapped lines are painted into it through textCanvas, and it is drawn with
 * the item's matrix. When the item is enabled, a border and corner handle icons follow, and the
 * handle hit rects are recomputed from the matrix-mapped corners. Both constructors go through
 * initPaints, which must fix paints, icons and padding before the first bitmap is built.
 */
package star.weddinganniversary.photoframe.photoframe.bubbletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;

import static android.graphics.BitmapFactory.decodeResource;
import static android.graphics.Matrix.MSCALE_X;
import static android.graphics.Matrix.MSCALE_Y;
import static android.graphics.Matrix.MSKEW_X;
import static android.graphics.Matrix.MSKEW_Y;
import static android.graphics.Matrix.MTRANS_X;
import static android.graphics.Matrix.MTRANS_Y;
import static android.util.TypedValue.applyDimension;
import static java.lang.Math.abs;
import static java.lang.Math.hypot;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class BubbleTextItem extends BaseItem implements TextWatcher {
    public static final int MIN_ITEM_SIZE = 64;
    /**
     * Numerator over 16, so text width is capped at 14/16 (87.5%) of the collage width; on an 800
     * px collage the cap is 700 px.
     */
    public static final int TEXT_WIDTH_FRACTION = 14;
    public static final int DEFAULT_TEXT_SIZE = 22;
    public static final String TAG = "ItemBubbleTextView";
    public static final String DEFAULT_TEXT = "Enter text";

    public final float cornerPadding = 20;
    public final long animationDuration = 200;

    public boolean initialized = false;
    public String text = "";
    public TextPaint textPaint;
    public float paddingX;
    public float paddingY;
    public Canvas textCanvas;
    /**
     * Held in sp; every use converts it to pixels with applyDimension, so it stays independent of
     * screen density.
     */
    public float textSize = 16;
    /**
     * Distance from font top to bottom; updateBitmap sets it and draw uses it as the base line
     * advance.
     */
    public float lineHeight;
    public float minTextSize = 20;
    public int lineSpacing = 0;

    public boolean locked2 = false;
    public String label;
    public int colorIndex = -1;
    public Bitmap sourceBitmap;
    /**
     * Outset distance of the border and of the delete and resize handles from the bitmap corners;
     * at 0 the handles sit exactly on the corners.
     */
    public float handleOffset = 0;

    public Shader shader;

    public BubbleTextItem(Typeface typeface, CollageView collage) {
        super(collage);
        initPaints();
        setTypeface(typeface);
    }

    public BubbleTextItem(CollageView collage) {
        super(collage);
        initPaints();
    }

    /**
     * Rounds to the nearest pixel, e.g. 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, truncated
     * to 14.
     */
    public static int dpToPx(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Decodes each handle icon only when it is still null, then caches its size; these widths feed
     * the bitmap width in updateBitmap and the hit rects in draw.
     */
    private void loadIcons() {
        if (topIcon == null) {
            topIcon = decodeResource(context.getResources(), R.drawable.icon_edit_2);
        }
        if (leftIcon == null) {
            leftIcon = decodeResource(context.getResources(), R.drawable.icon_delete_2);
        }
        if (rightIcon == null) {
            rightIcon = decodeResource(context.getResources(), R.drawable.icon_flip_2);
        }
        if (bottomIcon == null) {
            bottomIcon = decodeResource(context.getResources(), R.drawable.icon_resize_2);
        }

        deleteIconWidth = leftIcon.getWidth();
        deleteIconHeight = leftIcon.getHeight();

        resizeIconWidth = bottomIcon.getWidth();
        resizeIconHeight = bottomIcon.getHeight();

        flipIconWidth = rightIcon.getWidth();
        flipIconHeight = rightIcon.getHeight();

        editIconWidth = topIcon.getWidth();
        editIconHeight = topIcon.getHeight();
    }
    //init
    private void initPaints() {
        // The order below matters: the text paint, icons and padding must exist before
        // updateBitmap, because the bitmap width adds deleteIconWidth and both paddings.
        this.type = ItemType.TEXT;
        displayMetrics = context.getResources().getDisplayMetrics();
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


        textSize = DEFAULT_TEXT_SIZE;
        textPaint = new TextPaint();
        textPaint.setTextSize(applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                displayMetrics));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // This second call wins, so text is left-aligned and drawText's x is the left edge of each
        // line.
        textPaint.setTextAlign(Paint.Align.LEFT);
        collage.addItem(this);

        loadIcons();

        paddingX = paddingY = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);

        // initialized is still false here, so the setBitmap reached from this call applies the
        // one-time starting translation.
        updateBitmap();
        initialized = true;
    }
    // Scale range limited by the collage width
    private void computeScale() {
        // Example: on an 800 px collage minSize is 100; a 400 px wide bitmap gets minScale 0.25
        // and maxScale 2, and an 80 px bitmap gets minScale 1.
        int minSize = collage.getWidth() / 8;
        if (contentBitmap.getWidth() < minSize) {
            minScale = 1f;
        } else {
             minScale = (minSize * 1f) / contentBitmap.getWidth();
        }
        if (contentBitmap.getWidth() > collage.getWidth()) {
            maxScale = 1f;
        } else {
             maxScale = (collage.getWidth() * 1f) / contentBitmap.getWidth();
        }
    }
     // cập nhật khi chỉnh size text;
    private void updateBitmap() {
        if (contentBitmap != null) {
            contentBitmap.recycle();
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        lineHeight = abs(fontMetrics.top - fontMetrics.bottom);  // Tính chiều cao của text
        // An empty text is measured as the placeholder so the item never collapses to zero width.
        String text = TextUtils.isEmpty(getText()) ? DEFAULT_TEXT : getText();
        float textWidth = min(textPaint.measureText(text),
                collage.getWidth() * TEXT_WIDTH_FRACTION / 16f);// n% collage
        String[] lines = splitText(text, textPaint, textWidth);
        // Line count comes from splitText with the capped width; e.g. text measuring 1500 px
        // against a 700 px cap wraps to ceil(1500/700) = 3 lines.
        float textHeight = lineHeight * lines.length;

        //Tạo ra một Bitmap mới với kích thước được tính dựa trên kích thước của văn bản và các giá trị đệm.
        int bitmapWidth = (int) (textWidth + paddingY + deleteIconWidth);
        // paddingX is used as the vertical padding here, twice, while paddingY is used once as the
        // horizontal one; draw places text with the same pairing.
        int bitmapHeight = (int) (2 * paddingX
                + (abs(textPaint.getFontMetrics().leading) + lineSpacing) * (lines.length - 1)
                + textHeight);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        setBitmap(bitmap);
    }

    private void computeRadius() {
        // Half the diagonal, e.g. a 300x400 bitmap gives 250.
        baseDiagonal = hypot(contentBitmap.getWidth(), contentBitmap.getHeight()) / 2;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // TextWatcher calls this after onTextChanged has already rebuilt the bitmap, so only a
        // redraw is needed.
        collage.invalidate();
    }

    public void setBitmapResource(int id) {
        matrix.reset();
        setBitmap(decodeResource(context.getResources(), id));
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        updateBitmap();
    }

    @Override
    public void initContent() {
        // Bitmap.recycle leaves each of these bitmaps unusable, so the item can't be drawn after
        // this.
        for (Bitmap bitmap : new Bitmap[]{
                contentBitmap, leftIcon, rightIcon, topIcon, bottomIcon, sourceBitmap}) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public String getText() {
        return text;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public float getTextSizeValue() {
        return textSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabling the item shows its border and handles while the user types; setText then
        // rebuilds the bitmap for the new length.
        setEnabled(true);
        setText(s.toString());
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        updateBitmap();
    }

    @Override
    public float[] getPoints() {
        // Returns only the bitmap's bottom-left corner mapped through the matrix: x = skewX*h +
        // transX, y = scaleY*h + transY. For a plain translation by (10, 20) and height 50 this
        // gives (10, 70).
        float pointsFinal[] = new float[9];
        matrix.getValues(pointsFinal);

        // The bitmap's bottom-left corner (0, height) mapped through the matrix.
        float x_Bot_Left = pointsFinal[MSCALE_X] * 0f + pointsFinal[MSKEW_X] * contentBitmap.getHeight() + pointsFinal[MTRANS_X];
        float y_Bot_Left = pointsFinal[MSKEW_Y] * 0f + pointsFinal[MSCALE_Y] * contentBitmap.getHeight() + pointsFinal[MTRANS_Y];

        return new float[]{x_Bot_Left, y_Bot_Left};
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        // The shader is set on the same paint draw uses for text, so it fills the glyphs rather
        // than the bubble.
        textPaint.setShader(shader);
        updateBitmap();
    }

    public final int invalidColor = -1;

    @Override
    public void draw(Canvas canvas) {
        if (contentBitmap == null || locked) {
            return;
        }

        float pointsFinal[] = new float[9];
        matrix.getValues(pointsFinal);

        // The four corners (0,0), (w,0), (0,h) and (w,h) of the content bitmap are mapped by hand
        // through the matrix values; the terms multiplied by 0 drop out.
        float x_Top_Left = pointsFinal[MTRANS_X] + pointsFinal[MSKEW_X] * 0f;
        x_Top_Left += pointsFinal[MSCALE_X] * 0f;
        float y_Top_Left = pointsFinal[MSKEW_Y] * 0f + pointsFinal[MSCALE_Y] * 0f + pointsFinal[MTRANS_Y];

        float x_Top_Right = pointsFinal[MSCALE_X] * contentBitmap.getWidth() + pointsFinal[MSKEW_X] * 0f + pointsFinal[MTRANS_X];
        float y_Top_Right = pointsFinal[MSKEW_Y] * contentBitmap.getWidth() + pointsFinal[MSCALE_Y] * 0f + pointsFinal[MTRANS_Y];

        float x_Bot_Left = pointsFinal[MSCALE_X] * 0f + pointsFinal[MSKEW_X] * contentBitmap.getHeight() + pointsFinal[MTRANS_X];
        float y_Bot_Left = pointsFinal[MSKEW_Y] * 0f + pointsFinal[MSCALE_Y] * contentBitmap.getHeight() + pointsFinal[MTRANS_Y];

        float x_Bot_Right = pointsFinal[MSCALE_X] * contentBitmap.getWidth() + pointsFinal[MSKEW_X] * contentBitmap.getHeight() + pointsFinal[MTRANS_X];
        float y_Bot_Right = pointsFinal[MSKEW_Y] * contentBitmap.getWidth() + pointsFinal[MSCALE_Y] * contentBitmap.getHeight() + pointsFinal[MTRANS_Y];

        canvas.save();

        // A fresh copy of the blank source each frame keeps text drawn in earlier frames from
        // piling up in contentBitmap.
        contentBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        textCanvas.setBitmap(contentBitmap);
        textCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Length of the matrix's first column: a uniform scale s rotated by any angle gives s,
        // e.g. scale 2 at 90 degrees has scaleX 0 and skewY 2, giving 2.
        float scale = (float) sqrt(pow(pointsFinal[MSCALE_X], 2) + pow(pointsFinal[MSKEW_Y], 2));
        // The size is re-applied from textSize on every frame, so a change made through
        // setTextSize shows on the next draw.
        textPaint.setTextSize(applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics));
        String finalText = TextUtils.isEmpty(text) ? DEFAULT_TEXT : text;
        //chia chuoi
        String[] lines = splitText(finalText, textPaint, (contentBitmap.getWidth() - paddingY - deleteIconWidth));

        // The first baseline sits |top| below the padding, so the tallest glyph starts paddingX
        // from the bitmap top.
        float y = abs(textPaint.getFontMetrics().top) + paddingX;
        for (String line : lines) {
            // Empty or null entries from splitText are skipped and do not advance y.
            if (!TextUtils.isEmpty(line)) {
                textCanvas.drawText(line, paddingY, y, textPaint);
                y += lineHeight + textPaint.getFontMetrics().leading + lineSpacing;
            }
        }
        canvas.drawBitmap(contentBitmap, matrix, null);
        // Handle rects are centred on corners: delete at top-right, bounds at bottom-right,
        // flipRect at bottom-left, editRect at top-left. deleteIconWidth / 2 is integer division.
        deleteRect.left = (int) (x_Top_Right + handleOffset - deleteIconWidth / 2);
        deleteRect.right = (int) (x_Top_Right + handleOffset + deleteIconWidth / 2);
        deleteRect.top = (int) (y_Top_Right - handleOffset - deleteIconHeight / 2);
        deleteRect.bottom = (int) (y_Top_Right - handleOffset + deleteIconHeight / 2);

        bounds.left = (int) (x_Bot_Right + handleOffset - resizeIconWidth / 2);
        bounds.right = (int) (x_Bot_Right + handleOffset + resizeIconWidth / 2);
        bounds.top = (int) (y_Bot_Right + handleOffset - resizeIconHeight / 2);
        bounds.bottom = (int) (y_Bot_Right + handleOffset + resizeIconHeight / 2);

        flipRect.left = (int) (x_Bot_Left - (editIconWidth >> 1));
        flipRect.right = (int) (x_Bot_Left + (editIconWidth >> 1));
        flipRect.top = (int) (y_Bot_Left - (editIconHeight >> 1));
        flipRect.bottom = (int) (y_Bot_Left + (editIconHeight >> 1));

        editRect.left = (int) (x_Top_Left - (flipIconWidth >> 1));
        editRect.right = (int) (x_Top_Left + (flipIconWidth >> 1));
        editRect.top = (int) (y_Top_Left - (flipIconHeight >> 1));
        editRect.bottom = (int) (y_Top_Left + (flipIconHeight >> 1));

        // Border and icons appear only while enabled, but the hit rects above are updated on every
        // draw either way.
        if (enabled) {
            canvas.drawLine(x_Top_Left - handleOffset, y_Top_Left - handleOffset, x_Top_Right + handleOffset, y_Top_Right - handleOffset, paint);
            canvas.drawLine(x_Top_Right + handleOffset, y_Top_Right - handleOffset, x_Bot_Right + handleOffset, y_Bot_Right + handleOffset, paint);
            canvas.drawLine(x_Bot_Left - handleOffset, y_Bot_Left + handleOffset, x_Bot_Right + handleOffset, y_Bot_Right + handleOffset, paint);
            canvas.drawLine(x_Bot_Left - handleOffset, y_Bot_Left + handleOffset, x_Top_Left - handleOffset, y_Top_Left - handleOffset, paint);

            // The flip icon is not drawn here, even though flipRect is still computed.
            canvas.drawBitmap(leftIcon, null, deleteRect, null);
            canvas.drawBitmap(bottomIcon, null, bounds, null);
            canvas.drawBitmap(topIcon, null, editRect, null);
        }
        canvas.restore();
    }
    //set btm tai day
    public void setBitmap(Bitmap bitmap) {
        // sourceBitmap stays blank and acts as the template that draw copies every frame;
        // contentBitmap is the one text gets painted on.
        sourceBitmap = bitmap;
        contentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);//tao view luon
        textCanvas = new Canvas(contentBitmap);
        computeRadius();
        computeScale();

        // scaleDivisor is set to the bitmap width; it also sets the horizontal starting offset
        // below.
        scaleDivisor = contentBitmap.getWidth();
        // The offset is applied only before initialization completes, so later rebuilds on text or
        // size changes keep the item where the user moved it. Example: collage width 800, bitmap
        // 400x100 gives (200 - 100, 800/3 - 100) = (100, 166), with 800/3 as integer division.
        if(!initialized)
        matrix.postTranslate(
                (collage.getWidth() / 4f - scaleDivisor / 4f) ,
                collage.getWidth() /3- contentBitmap.getHeight());

        collage.invalidate();
    }

    private String[] splitText(String text, Paint paint, float maxWidth) {
        // Text that fits is returned whole; otherwise the array is sized by ceil(total width /
        // maxWidth). The loop grows a prefix one character at a time and cuts it once its measured
        // width passes maxWidth.
        int lastIndex = text.length();
        float width = paint.measureText(text);
        if (width <= maxWidth) {
            return new String[]{text};
        } else {
            int linesCount = (int) Math.ceil(width / maxWidth);

            String[] lines = new String[linesCount];

            int currentIndex = 0;
            int previousIndex = currentIndex;

            for (int i = 1; i <= lastIndex; i++) {
                float size = paint.measureText(text, previousIndex, i);
                if (size > maxWidth) {
                    lines[currentIndex] = (String) text.subSequence(previousIndex, i);
                    previousIndex = i;
                    currentIndex++;
                }

                // The final partial segment is stored when the loop reaches the end of the string.
                if (i == lastIndex) {
                    lines[currentIndex] = (String) text.subSequence(previousIndex, i);
                    break;
                }
            }
            return lines;
        }
    }


    public void setText(String text) {
        Log.d(TAG, "setText = " + text);
        this.text = text;
        // Rebuilds the bitmap so its size follows the new text; draw then paints the text into it.
        updateBitmap();
    }

    public void setTextColor(int color) {
        // No rebuild is needed because draw reads textPaint on every frame; the new color shows on
        // the next redraw.
        textPaint.setColor(color);
    }

    public void setTextSize(int textSize) {
        Log.d("setTextSize ", " "+textSize);
        this.textSize = textSize;
        // The new size is applied in pixels before updateBitmap measures the text, so the bitmap
        // fits the new size.
        textPaint.setTextSize(applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                displayMetrics));
        updateBitmap();
    }

    public void alignToCenter(int targetY) {
        // Skipped until the screen size is known, so an item placed before layout is not moved.
        if (screenHeight <= 0 || screenWidth <= 0) {
            return;
        }
        float[] pointsFinal = new float[9];
        matrix.getValues(pointsFinal);

        // Moves the bitmap's centre to the collage's horizontal middle at targetY; scale and
        // rotation stay.
        float centerX = pointsFinal[MSCALE_X] * contentBitmap.getWidth() / 2f + pointsFinal[MSKEW_X] * contentBitmap.getHeight() / 2f + pointsFinal[MTRANS_X];
        float centerY = pointsFinal[MSKEW_Y] * contentBitmap.getWidth() / 2f + pointsFinal[MSCALE_Y] * contentBitmap.getHeight() / 2f + pointsFinal[MTRANS_Y];
        matrix.postTranslate(collage.getWidth() / 2f - centerX, targetY - centerY);
        collage.invalidate();
    }

    public void onUnselected() {

    }

}
