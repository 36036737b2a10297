package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;

import java.util.ArrayList;

/**
 * The entries of one Filter screen group: one per look of that group, each showing the group's
 * icon through its look.
 */
public class FilterProcessor {
    public ArrayList<GPUFilterRes> items = new ArrayList<>();

    public FilterProcessor(Context context, int group, String folder) {
        for (FilterType filterType : FilterType.values()) {
            if (filterType.group == group) {
                GPUFilterRes res = new GPUFilterRes();
                res.setContext(context);
                res.setFilterType(filterType);
                res.setSourceType(FilterSource.SourceType.ASSERT);
                res.setAssetName("filter/icon/f" + group + ".png");
                res.setLabel(filterType.name());
                res.setFolder(folder);
                items.add(res);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public FilterSource getRes(int index) {
        return items.get(index);
    }
}
