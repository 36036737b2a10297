package star.weddinganniversary.photoframe.filters;

/** One entry of the filter list: its thumbnail drawable and its label. */
public class Filter {
    private final int imgFilterID;
    private final String filterName;

    public Filter(int imgFilterID, String filterName) {
        this.imgFilterID = imgFilterID;
        this.filterName = filterName;
    }

    public int getImgFilterID() {
        return imgFilterID;
    }

    public String getFilterName() {
        return filterName;
    }
}
