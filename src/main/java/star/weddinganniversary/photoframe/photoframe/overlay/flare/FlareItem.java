/*
 * Catalog entry for a flare that adds an asset folder path to the shared item fields.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

public class FlareItem extends OverlayItem {
    public String path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
