/*
 * An ImageView that keeps a public reference to the last bitmap passed to setImageBitmap. It draws
 * through the platform ImageView and discards any Throwable raised while drawing, so a failed draw
 * leaves the view blank instead of propagating.
 */
package star.weddinganniversary.photoframe.photoframe.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {

    /**
     * This is assigned before the superclass call, so it holds the bitmap even if that call
     * throws.
     */
    public Bitmap imageBitmap;

    public IgnoreRecycleImageView(Context context, AttributeSet attr){
        super(context, attr);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public IgnoreRecycleImageView(Context context){
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Swallow drawing failures, such as drawing an already recycled bitmap.
        try{
            super.onDraw(canvas);
        }
        catch(Throwable t){ }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageBitmap = bm;
        super.setImageBitmap(bm);
    }
}
