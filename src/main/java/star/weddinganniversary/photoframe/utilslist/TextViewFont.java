/*
 * A text view that loads the bundled Comfortaa Bold font from assets and applies it whenever the
 * view is built with XML attributes.
 */
package star.weddinganniversary.photoframe.utilslist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewFont extends AppCompatTextView {

    public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public TextViewFont(Context context) {
        super(context);
        // With null attributes, applyCustomFont does nothing, so instances created in code keep
        // the default typeface.
        applyCustomFont(null);
    }

    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.text,
            android.R.attr.textColor};

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedVals = getContext().obtainStyledAttributes(attrs, ATTRS);
            // The font file is read from assets again for each view instance. The path must match
            // a file under the assets folder.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/Comfortaa-Bold.ttf");
            setTypeface(customFont);
            // Recycling returns the TypedArray to the system's pool, so it must not be used after
            // this call.
            typedVals.recycle();
        }
    }

}
