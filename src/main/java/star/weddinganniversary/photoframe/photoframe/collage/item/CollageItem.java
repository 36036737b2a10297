/*
 * Base for items drawn on a CollageView. It keeps the view and the Context taken from it, updating
 * both whenever the view changes, and an index that stays -1 until setIndex assigns one.
 * Subclasses supply drawing, bitmap assignment, touch handling and release.
 */
package star.weddinganniversary.photoframe.photoframe.collage.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;

public abstract class CollageItem {

    public CollageView collageView;

    public Context context;

    public int index = -1;

    public CollageItem(CollageView collageView) {
        this.collageView = collageView;
        this.context = collageView.getContext();
    }

    public abstract void draw(Canvas canvas);

    public abstract void setBitmap(Bitmap bitmap);

    public abstract void release();

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
        this.context = collageView.getContext();
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract boolean onTouchEvent(MotionEvent motionEvent);
}
