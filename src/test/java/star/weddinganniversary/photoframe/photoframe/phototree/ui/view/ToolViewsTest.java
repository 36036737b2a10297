/*
 * Robolectric tests, with native graphics, that drive the tool views as a user does, through
 * synthetic touch gestures from drag and pan, and then read the pixels they draw. The source
 * images come from stripes: black and orange columns whose red channel jumps from 0 to 255 at each
 * edge. This lets spread measure how far a blur has smoothed a row, and lets exact colour checks
 * tell source from style. The flare test reads FlareView's overlay matrix and offset directly.
 */
package star.weddinganniversary.photoframe.photoframe.phototree.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.blur.BlurShapeView;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.flares.FlareView;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.splash.SplashShapeView;
import star.weddinganniversary.photoframe.photoframe.simplecropview.CropImageView;

/**
 * The rules the tools rest on: blur strength, the splash styles and shape reset, a flare's
 * strength, the crop frame's modes and ratio.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolViewsTest {
    private Context context;

    @Before
    public void setUp() {
        Host.phone();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Columns `width` px wide alternate black and orange, starting with black at x = 0; for
     * example, width 50 puts black at x 0–49 and orange at 50–99.
     */
    private static Bitmap stripes(int w, int h, int width) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, x / width % 2 == 0 ? Color.BLACK : Color.rgb(255, 128, 0));
            }
        }
        return b;
    }

    /**
     * One DOWN, a single MOVE and an UP, 10 ms apart, so the view sees the whole displacement in
     * one move event.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Range of the red channel over the first 40 px of row y: crisp stripes give 255, and a strong
     * blur pulls it toward 0.
     */
    private static int spread(Bitmap b, int y) {
        int min = 255, max = 0;
        for (int x = 0; x < 40; x++) {
            min = Math.min(min, Color.red(b.getPixel(x, y)));
            max = Math.max(max, Color.red(b.getPixel(x, y)));
        }
        return max - min;
    }

    @Test
    public void blurGrowsWithRadiusAndShapeKeepsItsPlace() {
        BlurShapeView view = new BlurShapeView(context);
        view.setBlurType(1);
        // The bitmap is given at scale 0.5, so each view pixel covers two source pixels, as the
        // drag below relies on.
        view.setBitmap(stripes(200, 200, 8), 0.5f);
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Radius 2 must keep the 8 px stripes apart (spread above 60), and radius 60 must cut that
        // spread below a quarter of it.
        view.setBlurRadius(2, context);
        view.drawBlur(new Canvas(out));
        int light = spread(out, 5);
        view.setBlurRadius(60, context);
        view.drawBlur(new Canvas(out));
        assertTrue(spread(out, 5) < light / 4);
        assertTrue(light > 60);

        // Moved 50 view px = 100 source px down; another shape keeps that place.
        drag(view, 50, 50, 50, 100);
        // After the shape changes, the pixel at (100,195) must still equal the source and the one
        // at (100,100) must not, which ties the result to where the drag left the shape.
        view.setBlurType(18);
        view.drawBlur(new Canvas(out));
        assertEquals(stripes(200, 200, 8).getPixel(100, 195), out.getPixel(100, 195));
        assertNotEquals(stripes(200, 200, 8).getPixel(100, 100), out.getPixel(100, 100));
    }

    @Test
    public void splashStylesOutsideTheShape() {
        SplashShapeView view = new SplashShapeView(context);
        // Index 18 picks the shape; the 400 px source with 50 px stripes is set at scale 1, so
        // view and source pixels line up.
        view.setIconIndex(18);
        Bitmap source = stripes(400, 400, 50);
        view.setImage(source, 1);
        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        view.setStyleMode(SplashShapeView.ShapeStyle.MOSAIC);
        view.drawTo(new Canvas(out));
        // Blocks of 10 px: one colour each, not grey.
        assertEquals(out.getPixel(21, 21), out.getPixel(29, 29));
        assertEquals(Color.rgb(255, 128, 0), out.getPixel(55, 5));
        assertEquals(Color.BLACK, out.getPixel(5, 5));

        // POLKA_DOT: (50,50) outside the shape is white while (55,55) keeps the orange column, and
        // the centre (200,200) inside the shape shows the source untouched.
        view.setStyleMode(SplashShapeView.ShapeStyle.POLKA_DOT);
        view.drawTo(new Canvas(out));
        assertEquals(Color.rgb(255, 128, 0), out.getPixel(55, 55));
        assertEquals(Color.WHITE, out.getPixel(50, 50));
        assertEquals(source.getPixel(200, 200), out.getPixel(200, 200));

        // A drag moves the shape away; a new shape index brings it back to the middle.
        drag(view, 200, 200, 380, 380);
        view.drawTo(new Canvas(out));
        // Dragging 180 px right and down takes the shape off (180,180), which then draws white;
        // setting the index again recentres the shape, so the source shows there once more.
        assertEquals(Color.WHITE, out.getPixel(180, 180));
        view.setIconIndex(18);
        view.drawTo(new Canvas(out));
        assertEquals(source.getPixel(180, 180), out.getPixel(180, 180));
        view.release();
        // release must leave the caller's source bitmap usable.
        assertTrue(!source.isRecycled());
    }

    @Test
    public void flareStrengthDoesNotCompound() {
        FlareView view = new FlareView(context, null);
        view.layout(0, 0, 200, 150);
        // With a layout but no flare group, there is nothing to draw yet.
        assertNull(view.getResultBitmap());
        view.setFlareGroup("flares/flares_1/");
        // Setting 50 twice must give the same pixel, so alpha is not applied on top of the last
        // result; 100 must be more opaque and 0 fully clear.
        view.setGroupAlpha(50);
        int half = view.getResultBitmap().getPixel(60, 45);
        view.setGroupAlpha(50);
        assertEquals(half, view.getResultBitmap().getPixel(60, 45));
        assertTrue(Color.alpha(half) > 40);
        view.setGroupAlpha(100);
        assertTrue(Color.alpha(view.getResultBitmap().getPixel(60, 45)) > Color.alpha(half));
        view.setGroupAlpha(0);
        assertEquals(0, Color.alpha(view.getResultBitmap().getPixel(60, 45)));
    }

    @Test
    public void flareScalesEvenlyAboutTheCentreAndEachPanStartsAfresh() {
        FlareView view = new FlareView(context, null);
        view.layout(0, 0, 200, 150);
        view.setFlareGroup("flares/flares_1/");
        // A one-finger drag must change the overlay matrix with equal x and y scale entries and
        // leave the view centre (100,75) where it was.
        drag(view, 60, 45, 190, 140);
        float[] m = new float[9];
        view.overlay.matrix.getValues(m);
        assertEquals(m[android.graphics.Matrix.MSCALE_X], m[android.graphics.Matrix.MSCALE_Y], 1e-4);
        float[] centre = {100, 75};
        view.overlay.matrix.mapPoints(centre);
        assertEquals(100, centre[0], 0.01);
        assertEquals(75, centre[1], 0.01);

        // Two pans: 20 px right, then from elsewhere 10 px down.
        pan(view, 100, 75, 120, 75);
        pan(view, 20, 20, 20, 30);
        assertEquals(20, view.overlay.offset.x, 0.01);
        assertEquals(10, view.overlay.offset.y, 0.01);
    }

    /** Two fingers down, two moves of the first, both fingers up. */
    private static void pan(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events 0–2 use the start point and 3–5 the end point, so the whole movement arrives
            // in the second MOVE.
            float x = i < 3 ? x0 : x1, y = i < 3 ? y0 : y1;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], x, y, 0));
        }
    }

    @Test
    public void cropModesAndRatioKeptByTouch() {
        // A 300×200 source with no mode set: the crop frame starts as the whole image.
        CropImageView view = new CropImageView(context, null);
        Bitmap source = stripes(300, 200, 10);
        view.setImageBitmap(source);
        assertEquals(new RectF(0, 0, 300, 200), view.getActualCropRect());

        // CIRCLE crops the largest centred square, 200×200: corner (2,2) is transparent and output
        // (100,100) is source (150,100), shifted by (300−200)/2 = 50.
        view.setCropMode(CropImageView.CropMode.CIRCLE);
        Bitmap round = view.getCroppedBitmap();
        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(source.getPixel(150, 100), round.getPixel(100, 100));

        // Laid out 1:1, so view and source pixels agree; the bottom-right corner is pulled in.
        view.setCustomRatio(16, 9);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
        RectF frame = view.getActualCropRect();
        drag(view, frame.right, frame.bottom, frame.right - 100, frame.bottom - 10);
        RectF after = view.getActualCropRect();
        assertEquals(frame.left, after.left, 0.01);
        assertEquals(200, after.width(), 0.5);
        assertEquals(16f / 9, after.width() / after.height(), 0.01);
        assertEquals(after.height(), view.getCroppedBitmap().getHeight(), 1);

        // Switching to FREE resets the frame to the whole image and drops the dragged one.
        view.setCropMode(CropImageView.CropMode.FREE);
        assertEquals(new RectF(0, 0, 300, 200), view.getActualCropRect());
    }
}
