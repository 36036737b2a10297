/*
 * Keeps a collage's editable items in drawing order and tracks the selected one by index. draw
 * paints items first to last, so later items appear on top, and handleTouch searches last to
 * first, so the topmost item under the finger wins. Selection lives both in selectedIndex and in
 * each item's enabled flag: select and handleTouch set both, deselectAll clears only the flags,
 * and getSelected, remove and hitSelected read the index. Null entries are skipped everywhere.
 */
package star.weddinganniversary.photoframe.photoframe.bubbletext;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemList extends ArrayList<BaseItem> {
    /**
     * -1 means no selection; any value outside 0..size()-1 makes getSelected return null.
     */
    public int selectedIndex = -1;
    public Context context;

    public void draw(Canvas canvas) {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null) {
                item.draw(canvas);
            }
        }
    }

    /**
     * Every item is visited. The first hit from the top is enabled and selected, and every other
     * item, above or below it, is disabled, so at most one item stays enabled. Returns false and
     * sets selectedIndex to -1 when nothing is hit.
     */
    public boolean handleTouch(MotionEvent me) {
        boolean select = false;
        for (int i = size() - 1; i >= 0; i--) {
            BaseItem item = get(i);
            if (item != null && item.isTouchOnItem(me) && !select) {
                selectedIndex = i;
                item.setEnabled(true);
                // The listener is told through a Runnable posted to the current thread's looper,
                // so it runs after this touch handling has returned.
                new Handler().post(new SelectRunnable(item));
                select = true;
            } else if (item != null) {
                item.setEnabled(false);
            }
        }
        if (!select) {
            selectedIndex = -1;
        }
        return select;
    }

    /**
     * An out-of-range index is ignored and leaves both the index and the flags as they were.
     */
    public void select(int index) {
        if (index >= 0 && index < size()) {
            selectedIndex = index;
            for (int i = 0; i < size(); i++) {
                BaseItem item = get(i);
                if (i != index && item != null) {
                    item.setEnabled(false);
                }
                if (i == index && item != null) {
                    item.setEnabled(true);
                }
            }
        }
    }

    public void adjustAllForResize() {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null) {
                item.adjustForResize();
            }
        }
    }

    /**
     * True only when every non-null item is locked; an empty list counts as ready.
     */
    public boolean isAllReady() {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null && !item.isLocked()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAnyEditing() {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null && item.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always the negation of hasAnyEditing.
     */
    public boolean noneEditing() {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null && item.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    public BaseItem getSelected() {
        // Removing by index does not shift selectedIndex, so afterwards it may point to a
        // different item.
        if (selectedIndex >= 0 && selectedIndex < size()) {
            return get(selectedIndex);
        }
        return null;
    }

    /**
     * Only the enabled flags change; selectedIndex keeps its value, so getSelected can still
     * return an item.
     */
    public void deselectAll() {
        Iterator<BaseItem> it = iterator();
        while (it.hasNext()) {
            BaseItem item = it.next();
            if (item != null) {
                item.setEnabled(false);
            }
        }
    }

    @Override
    public boolean remove(Object o) {
        // An item removed before the selected one shifts it down, so the index follows it.
        int index = indexOf(o);
        if (index >= 0 && index < selectedIndex) {
            selectedIndex--;
        }
        return super.remove(o);
    }

    /**
     * Returns false when nothing is selected, otherwise whatever the selected item's own
     * onTouchEvent reports.
     */
    public boolean hitSelected(MotionEvent me) {
        BaseItem item = getSelected();
        if (item == null) {
            return false;
        }
        return item.onTouchEvent(me);
    }

    /**
     * Carries the item picked in handleTouch until the posted callback runs; it does nothing when
     * the item has no listener.
     */
    public class SelectRunnable implements Runnable {
        public final BaseItem item;

        public SelectRunnable(BaseItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (this.item.getListener() != null) {
                // Reports the selection as a drag state change.
                this.item.getListener().onDragStateChanged(this.item, true);
            }
        }
    }
}
