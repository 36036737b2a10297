package star.weddinganniversary.photoframe.photoframe.lib.collageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import star.weddinganniversary.photoframe.photoframe.bubbletext.BaseItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.ItemList;

/**
 * Holds the photo (its child view) and draws the text and sticker items of its ItemList above it,
 * the last item on top. A touch goes to the selected item first, so its corner handles work, then
 * to the topmost item under the finger.
 */
public class CollageView extends FrameLayout {
    private final ItemList listItem = new ItemList();
    private int oldWidth;
    private int oldHeight;

    public CollageView(Context context) {
        super(context);
        init();
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        listItem.context = getContext();
    }

    public ItemList getListItem() {
        return listItem;
    }

    /**
     * Null when nothing is selected, or when the item at the selected index is not the enabled one
     * (ItemList keeps its index after a delete).
     */
    public BaseItem getCurrentItem() {
        BaseItem item = listItem.getSelected();
        return item != null && item.isEnabled() ? item : null;
    }

    /**
     * An item already in the list is only selected again, so it is never drawn twice.
     */
    public void addItem(BaseItem item) {
        if (!listItem.contains(item)) {
            listItem.add(item);
        }
        listItem.select(listItem.indexOf(item));
        invalidate();
    }

    public void addItem(BaseItem item, int height) {
        addItem(item);
    }

    public void refresh() {
        invalidate();
    }

    public int[] getOldSize() {
        return new int[]{oldWidth, oldHeight};
    }

    public Rect getCollageViewRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        oldWidth = oldw;
        oldHeight = oldh;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        listItem.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!listItem.hitSelected(event) && listItem.handleTouch(event)) {
                listItem.hitSelected(event);
            }
        } else {
            listItem.hitSelected(event);
        }
        invalidate();
        return true;
    }
}
