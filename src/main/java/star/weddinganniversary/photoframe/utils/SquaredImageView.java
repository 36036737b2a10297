/*
 * An image view that forces itself to be square, taking its height from whatever width the normal
 * measurement produced.
 */
package star.weddinganniversary.photoframe.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquaredImageView extends AppCompatImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The super call must run first so that the measured width exists; the height the parent
        // asked for is ignored.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
