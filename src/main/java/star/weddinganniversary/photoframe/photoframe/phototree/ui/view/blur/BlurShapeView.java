package star.weddinganniversary.photoframe.photoframe.phototree.ui.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.ShapeMaskView;

/**
 * The picture blurred outside a movable shape and sharp inside it. The blur runs on the CPU
 * (RenderScript is deprecated and gives empty pixels off a device), at the view's resolution at
 * most, and is stretched over the picture when drawn.
 */
public class BlurShapeView extends ShapeMaskView {
    public Bitmap blurred;
    public boolean placed;

    public BlurShapeView(Context context) {
        super(context);
    }

    /**
     * type 1..22 picks blur_shape/blur_type.png; the shape keeps its place.
     */
    public void setBlurType(int type) {
        loadMask("blur/blur_shape/blur_" + type + ".png");
        if (!placed) {
            placed = centreShape();
        }
    }

    /**
     * scale = view pixels per source pixel. A null bitmap only drops the reference.
     */
    public void setBitmap(Bitmap bitmap, float scale) {
        this.source = bitmap;
        this.scale = scale;
        if (!placed) {
            placed = centreShape();
        }
        invalidate();
    }

    /**
     * radius is in view pixels. The context is not needed by the CPU blur.
     */
    public void setBlurRadius(int radius, Context context) {
        if (source == null || source.isRecycled() || scale <= 0) {
            return;
        }
        float k = Math.min(1.0f, scale);
        int w = Math.max(1, Math.round(source.getWidth() * k));
        int h = Math.max(1, Math.round(source.getHeight() * k));
        Bitmap work = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        if (work != source) {
            work.recycle();
        }
        // Three box passes come close to a Gaussian blur with a deviation of about the box
        // radius, half the given radius.
        blur(pixels, w, h, Math.max(1, Math.round(radius * k / scale / 2.0f)));
        if (blurred != null) {
            blurred.recycle();
        }
        blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    public static void blur(int[] pixels, int w, int h, int r) {
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, tmp, w, h, r, 1, w);
            boxPass(tmp, pixels, h, w, r, w, 1);
        }
    }

    /**
     * Averages each line of n pixels over 2r + 1 neighbours, repeating the edge pixels. Pixel i
     * of line j is at j * lineStep + i * step.
     */
    private static void boxPass(int[] in, int[] out, int n, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int j = 0; j < lines; j++) {
            int base = j * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.min(Math.max(i, 0), n - 1) * step];
                a += p >>> 24;
                red += (p >> 16) & 255;
                g += (p >> 8) & 255;
                b += p & 255;
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[base + Math.max(i - r, 0) * step];
                int pIn = in[base + Math.min(i + r + 1, n - 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 255) - ((pOut >> 16) & 255);
                g += ((pIn >> 8) & 255) - ((pOut >> 8) & 255);
                b += (pIn & 255) - (pOut & 255);
            }
        }
    }

    @Override
    protected void drawOutside(Canvas canvas, RectF dst) {
        Bitmap outside = blurred != null && !blurred.isRecycled() ? blurred : source;
        canvas.drawBitmap(outside, null, dst, paint);
    }

    /**
     * Draws the scene at the source's size, onto a canvas as large as the source.
     */
    public void drawBlur(Canvas canvas) {
        drawScene(canvas, 1.0f);
    }

    public void recycle() {
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }
}
