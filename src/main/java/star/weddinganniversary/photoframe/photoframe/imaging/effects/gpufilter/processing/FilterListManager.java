/*
 * Fills a list of overlay entries chosen by kind, each an asset-backed GPUFilterRes with its
 * context, type and asset name set.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;

import java.util.ArrayList;

/**
 * The overlay lists: kind 5 the 14 textures, kind 6 the 24 noise images; any other kind is empty.
 */
public class FilterListManager {
    public ArrayList<GPUFilterRes> items = new ArrayList<>();

    public FilterListManager(Context context, int kind) {
        // Kinds 5 and 6 are the only ones handled; any other kind leaves the list empty.
        if (kind == 5) {
            addItems(context, "overlay/texture/vintage_", 14, FilterType.OVERLAY_TEXTURE);
        } else if (kind == 6) {
            addItems(context, "overlay/noise/overlay_", 24, FilterType.OVERLAY_NOISE);
        }
    }

    private void addItems(Context context, String prefix, int count, FilterType filterType) {
        // Numbering starts at 1, so kind 5 yields vintage_1.jpg through vintage_14.jpg.
        for (int i = 1; i <= count; i++) {
            GPUFilterRes res = new GPUFilterRes();
            res.setContext(context);
            res.setFilterType(filterType);
            res.setSourceType(FilterSource.SourceType.ASSERT);
            res.setAssetName(prefix + i + ".jpg");
            items.add(res);
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() minus 1; with an empty
     * list, every index throws.
     */
    public FilterSource getItem(int index) {
        return items.get(index);
    }
}
