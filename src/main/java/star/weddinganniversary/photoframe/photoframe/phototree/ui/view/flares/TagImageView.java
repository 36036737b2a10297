package star.weddinganniversary.photoframe.photoframe.phototree.ui.view.flares;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that tells where its image is drawn.
 */
public class TagImageView extends AppCompatImageView {
    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawn image's rectangle in view pixels; empty without an image.
     */
    public RectF getDrawImageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        return rect;
    }
}
