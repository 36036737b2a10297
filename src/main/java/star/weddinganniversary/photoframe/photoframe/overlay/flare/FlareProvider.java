/*
 * Builds a fixed in-memory catalog of six flare entries, each pointing at an asset folder, and
 * serves them by name or by index through ItemCatalog.
 */
package star.weddinganniversary.photoframe.photoframe.overlay.flare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlareProvider implements ItemCatalog {
    public Context context;
    public List<FlareItem> flares = new ArrayList();

    public FlareProvider(Context context) {
        this.context = context;
        this.flares.add(createFlare("f_1", "flares/flares_1/"));
        this.flares.add(createFlare("f_2", "flares/flares_2/"));
        this.flares.add(createFlare("f_3", "flares/flares_3/"));
        this.flares.add(createFlare("f_4", "flares/flares_4/"));
        this.flares.add(createFlare("f_5", "flares/flares_5/"));
        this.flares.add(createFlare("f_6", "flares/flares_6/"));
    }

    /**
     * The folder path is stored as given, and the icon path appends icon.png to it, so the folder
     * needs its trailing slash: flares/flares_1/ yields flares/flares_1/icon.png.
     */
    public FlareItem createFlare(String name, String path) {
        FlareItem item = new FlareItem();
        item.setContext(this.context);
        item.setName(name);
        item.setPath(path);
        item.setIconPath(path + "icon.png");
        item.setSource(OverlayItem.SourceType.ASSERT);
        return item;
    }

    @Override
    public OverlayItem findById(String name) {
        // Linear scan by exact name match; the first match wins, and null means no entry has that
        // name.
        for (int i = 0; i < this.flares.size(); i++) {
            OverlayItem item = this.flares.get(i);
            if (item.getName().compareTo(name) == 0) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return this.flares.size();
    }

    @Override
    public OverlayItem getItem(int index) {
        // Indices run from 0 to getCount() minus one, in the order the constructor added the
        // entries.
        return this.flares.get(index);
    }

    @Override
    public boolean contains(String name) {
        return false;
    }
}
