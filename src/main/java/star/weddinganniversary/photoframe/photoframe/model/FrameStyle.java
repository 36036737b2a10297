/*
 * Plain data record for a frame entry: a path, a title and an x/y float pair; the no-argument
 * constructor leaves the strings null and both floats zero.
 */
package star.weddinganniversary.photoframe.photoframe.model;

public class FrameStyle {
    public String title;
    public String path;
    public float x;
    public float y;

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getX() {
        return x;
    }

    public FrameStyle() {
    }

    public String getPath() {
        return path;
    }

    public float getY() {
        return y;
    }

    /**
     * Takes path before title, unlike the field order; both are strings, so swapped arguments
     * still compile.
     */
    public FrameStyle(String path, String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
        this.path = path;
    }
}
