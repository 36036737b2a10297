/*
 * Holds one GPUFilterRes for a filter group; the setter and getter share the public field, which
 * stays null until it is set.
 */
package star.weddinganniversary.photoframe.photoframe.filter.filterparent;

import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.GPUFilterRes;

/**
 * One entry of a filter group.
 */
public class ItemFilterChild {
    public GPUFilterRes filterRes;

    public void setFilterRes(GPUFilterRes filterRes) {
        this.filterRes = filterRes;
    }

    public GPUFilterRes getFilter() {
        return filterRes;
    }
}
