package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The project's filter group: GPUImage's group over the given list, which it keeps by reference.
 */
public class FilterChain extends GPUImageFilterGroup {

    public FilterChain(List<GPUImageFilter> filters) {
        super(filters);
    }
}
