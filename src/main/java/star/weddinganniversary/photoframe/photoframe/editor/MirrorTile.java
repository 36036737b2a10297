package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One mirror layout: the crop of the bitmap and the parts it is drawn into. rectA is drawn with
 * the view matrix, rectB with matrixA and, for type 4, rectC with matrixB and rectD with matrixC.
 * destRect bounds the whole layout. mode tells the drag which axis pans the crop.
 */
public class MirrorTile {
    public int type;
    public int mode;
    public RectF rectA;
    public RectF rectB;
    public RectF rectC;
    public RectF rectD;
    public RectF destRect;
    public Matrix matrixA;
    public Matrix matrixB;
    public Matrix matrixC;
    public RectF srcRect;
    public Rect sourceRect = new Rect();

    public MirrorTile(int type, RectF srcRect, RectF rectA, RectF rectB, RectF rectC, RectF rectD, Matrix matrixA, Matrix matrixB, Matrix matrixC, int mode, RectF destRect) {
        this(type, srcRect, rectA, rectB, matrixA, mode, destRect);
        this.rectC = rectC;
        this.rectD = rectD;
        this.matrixB = matrixB;
        this.matrixC = matrixC;
    }

    public MirrorTile(int type, RectF srcRect, RectF rectA, RectF rectB, Matrix matrixA, int mode, RectF destRect) {
        this.type = type;
        this.srcRect = srcRect;
        this.rectA = rectA;
        this.rectB = rectB;
        this.matrixA = matrixA;
        this.mode = mode;
        this.destRect = destRect;
        refresh();
    }

    /**
     * The crop in whole pixels, as refresh last rounded it.
     */
    public Rect getSourceRect() {
        return this.sourceRect;
    }

    /**
     * The crop itself, moved in place by a drag; refresh then rounds it into getSourceRect.
     */
    public RectF getMovableRect() {
        return this.srcRect;
    }

    public void refresh() {
        this.srcRect.round(this.sourceRect);
    }
}
