package star.weddinganniversary.photoframe.photoframe.core.collage.editor.util.graphics;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;

public class CanvasUtils {

    /**
     * From API 28 a Canvas accepts only INTERSECT and DIFFERENCE; any other op (REPLACE, UNION...)
     * clips to the path instead of throwing.
     */
    public static void clipCanvasRegion(Canvas canvas, Path path, Region.Op op) {
        if (Build.VERSION.SDK_INT >= 28 && op != Region.Op.INTERSECT && op != Region.Op.DIFFERENCE) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, op);
        }
    }

    public static void clipCanvasPath(Canvas canvas, Path path) {
        canvas.clipPath(path);
    }
}
