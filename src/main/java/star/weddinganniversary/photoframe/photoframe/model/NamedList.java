/*
 * Pairs a name with a list of strings; the list reference is stored and returned as given, so
 * callers share it.
 */
package star.weddinganniversary.photoframe.photoframe.model;

import java.util.List;

public class NamedList {
    public String name;
    public List<String> items;

    public NamedList(String name, List<String> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<String> getItems() {
        return items;
    }


}
