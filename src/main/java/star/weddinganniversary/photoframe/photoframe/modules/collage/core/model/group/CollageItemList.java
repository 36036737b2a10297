/*
 * An ordered list of bordered collage cells in which later entries sit on top. A touch is
 * hit-tested from the top down; the hit cell's index becomes selectedIndex, and the cell is
 * highlighted and then receives the event. Drawing goes through the cells in order, each clipped
 * to the collage view's rect. Bitmaps can be swapped between cells, and cells with no bitmap are
 * reported by index. The margin and target index are only stored for callers.
 */
package star.weddinganniversary.photoframe.photoframe.modules.collage.core.model.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.photoframe.collage.item.BorderedCollageItem;
import star.weddinganniversary.photoframe.photoframe.collage.item.CollageItem;
import star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.Logger;
import star.weddinganniversary.photoframe.photoframe.modules.collage.core.util.path.PathUtils;

public class CollageItemList extends ArrayList<BorderedCollageItem> {

    public static final String TAG = "CollageItemList";

    public CollageView collageView;

    public Context context;

    public float margin;

    public int selectedIndex = -1;

    public int targetIndex = -1;

    public CollageItemList(CollageView collageView) {
        this.collageView = collageView;
        this.context = collageView.getContext();
    }

    // Highlights the given item and clears the first other highlighted one.
    private void highlightItem(int index) {
        get(index).setHighlighted(true);
        // The scan stops at the first other highlighted item it finds.
        for (int i = 0; i < size(); i++) {
            if (i != index && get(i).isHighlighted()) {
                get(i).setHighlighted(false);
                return;
            }
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < size(); i++) {
            CollageItem item = get(i);
            if (item != null) {
                // Save and restore around each item keep that item's clip and any canvas changes
                // from reaching the next item.
                canvas.save();
                canvas.clipRect(this.collageView.getCollageViewRect());
                Logger.log(TAG, "coolageview rect=" + this.collageView.getCollageViewRect());
                item.draw(canvas);
                canvas.restore();
            } else {
                Logger.log(TAG, "item " + i + " is null");
            }
        }
    }

    public void setCornerRadius(float radius) {
        for (BorderedCollageItem item : this) {
            item.setCornerRadius(radius);
        }
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public float getMargin() {
        return this.margin;
    }

    // Indices of items that have no bitmap yet.
    public int[] getEmptyItemIndices() {
        // The count is taken first so the array can be sized exactly before the second pass fills
        // it.
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (get(i).getBitmap() == null) {
                count++;
            }
        }
        int[] indices = new int[count];
        if (count > 0) {
            int next = 0;
            for (int i = 0; i < size(); i++) {
                if (get(i).getBitmap() == null) {
                    // Example: four cells where cells 0 and 2 lack bitmaps give [0, 2]; an empty
                    // list gives a zero-length array.
                    indices[next] = i;
                    Logger.log(TAG, "no image: " + i);
                    next++;
                }
            }
        }
        return indices;
    }

    public int getTargetIndex() {
        return this.targetIndex;
    }

    public void release() {
        for (BorderedCollageItem item : this) {
            item.release();
        }
    }

    public boolean clearSelection() {
        // An index past the end can remain if the list shrank after selection; the call then
        // returns false and leaves selectedIndex unchanged.
        if (isEmpty() || this.selectedIndex == -1 || this.selectedIndex >= size()) {
            return false;
        }
        get(this.selectedIndex).setHighlighted(false);
        this.selectedIndex = -1;
        return true;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Each event is hit-tested at its own coordinates, so a move outside every cell returns
        // false and resets selectedIndex to -1.
        int index = findItemIndex(motionEvent);
        if (index == -1) {
            return false;
        }
        Logger.log(TAG, "**curIdx=" + index);
        BorderedCollageItem item = get(index);
        if (item != null) {
            // The cell is highlighted before it sees the event, whether or not it handles it.
            highlightItem(index);
            if (item.onTouchEvent(motionEvent)) {
                return true;
            }
        } else {
            Logger.log(TAG, "PhotoViewModel " + index + " is null");
        }
        return false;
    }

    /**
     * Only the bitmaps move; each item keeps its own clip path and bounds. The highlight ends on
     * the item at secondIndex. With equal indices, the bitmap is unchanged and the item ends up
     * highlighted.
     */
    public void swapBitmaps(int firstIndex, int secondIndex) {
        BorderedCollageItem first = get(firstIndex);
        BorderedCollageItem second = get(secondIndex);
        // The second cell's bitmap is kept in a local first; otherwise both cells would end up
        // with the first cell's bitmap.
        Bitmap bitmap = second.getBitmap();
        second.setBitmap(first.getBitmap());
        first.setBitmap(bitmap);
        first.refresh();
        second.refresh();
        first.setHighlighted(false);
        second.setHighlighted(true);
    }

    public void scaleClipPaths(float scale) {
        for (BorderedCollageItem item : this) {
            // The clip path is copied into a new Path before scaling, and the result is set back
            // on the item.
            item.setClipPath(PathUtils.scalePath(new Path(item.getClipPath()), scale));
        }
    }

    // Topmost item whose bounds contain the touch point, or -1; remembered as the selection.
    public int findItemIndex(MotionEvent motionEvent) {
        int index = -1;
        // The list is searched from the end because draw paints in list order, so the last cell is
        // on top where cells overlap.
        for (int i = size() - 1; i >= 0; i--) {
            // The touch coordinates are truncated to int, so (10.7, 5.2) is tested as (10, 5).
            if (get(i).getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                index = i;
                break;
            }
        }
        // A miss also stores -1, which drops the old selection index without clearing its
        // highlight.
        this.selectedIndex = index;
        return index;
    }
}
