/*
 * Mutable holder of a name, title, count and index; only name and count have accessors, and fields
 * start at zero or null.
 */
package star.weddinganniversary.photoframe.photoframe.model;

public class FileInfo {
    public int count = 0;
    public int index = 0;
    public String name = null;
    public String title = null;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
}
