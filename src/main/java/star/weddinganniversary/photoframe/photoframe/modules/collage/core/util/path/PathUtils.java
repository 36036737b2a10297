package star.weddinganniversary.photoframe.photoframe.modules.collage.core.util.path;

import android.graphics.Matrix;
import android.graphics.Path;

public class PathUtils {

    /**
     * Scales the path about (0, 0) in place and returns it.
     */
    public static Path scalePath(Path path, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        path.transform(matrix);
        return path;
    }
}
