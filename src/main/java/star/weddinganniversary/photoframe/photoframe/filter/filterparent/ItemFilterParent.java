/*
 * A plain holder for a filter group's icon path, its entries and its selected flag, all of them
 * public fields with matching accessors.
 */
package star.weddinganniversary.photoframe.photoframe.filter.filterparent;

import java.util.ArrayList;

/**
 * A filter group: its icon, its entries and whether it is the selected group.
 */
public class ItemFilterParent {
    /**
     * Starts as an empty list; setFilterChildren stores the given list itself, so later changes to
     * that list show here.
     */
    public ArrayList<ItemFilterChild> children = new ArrayList<>();
    public String iconPath;
    /**
     * A new group starts unselected.
     */
    public boolean selected = false;

    public void setFilterChildren(ArrayList<ItemFilterChild> children) {
        this.children = children;
    }

    public ArrayList<ItemFilterChild> getChildren() {
        return children;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
