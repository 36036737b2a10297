/*
 * Lookup contract for overlay items by name or by position.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

public interface ItemCatalog {
    boolean contains(String name);

    OverlayItem findById(String name);

    int getCount();

    OverlayItem getItem(int i);
}
