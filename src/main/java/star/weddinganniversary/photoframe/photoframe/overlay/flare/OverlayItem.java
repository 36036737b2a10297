/*
 * Base for catalog entries, holding a name, an icon path, a context and where the item's content
 * comes from.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.content.Context;

public abstract class OverlayItem {
    public Context context;
    public String iconPath;
    public String name;
    public SourceType source;

    /**
     * Where an item's content is loaded from; FlareProvider marks every flare ASSERT.
     */
    public enum SourceType {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setSource(SourceType source) {
        this.source = source;
    }
}
