/*
 * Robolectric tests that open PhotoEditActivity on a generated picture and open each editor tool
 * through the editor's buttons. Each tool is worked through its views and synthetic drags, and
 * most tests then check the result read back. The picture is written to a PNG in the cache and
 * passed by path. open() sets controller, activity, editor and before, so every test calls it
 * first. After a save, saved() checks that the editor is back on top with a two-entry history,
 * then the test samples pixels of the new picture. The stripe and quarter patterns make blurring,
 * greying, mosaic, cropping and mirroring visible at known fractions of the picture.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.editor.fragment.FragmentPhotoEditor;

/**
 * Each tool from the photo editor's button to the editor's history: used through its views, its
 * saved picture read back as the editor's new picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsTest {
    /**
     * Kept so a test can recreate the activity as a rotation would.
     */
    private ActivityController<PhotoEditActivity> controller;
    private PhotoEditActivity activity;
    private FragmentPhotoEditor editor;
    /**
     * The editor's picture right after opening; tools must leave it unchanged and, after undo, it
     * must come back as the same object.
     */
    private Bitmap before;

    @Before
    public void setUp() {
        Host.phone();
        // The editor loads the picked photo on a background task: run it at once, not racing idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(Bitmap photo) throws Exception {
        // PNG is lossless, so the colours read back from `before` are exactly the ones drawn.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tools.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity reads the photo's path from the "picturePath" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("picturePath", file.getPath());
        controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        activity = controller.get();
        // Advancing the clock a full second lets loading and fragment transactions finish before
        // the editor is looked up.
        idle(1000);
        editor = (FragmentPhotoEditor) top();
        before = editor.bmGalleryImage;
    }

    /**
     * The editor and each tool take turns in R.id.myLayout, so this returns whichever is showing.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tool(int button) {
        editor.getView().findViewById(button).performClick();
        idle(1000);
        return (T) top();
    }

    private void click(int id) {
        // Looks the id up in the fragment on top, so the same id such as R.id.tv_save resolves
        // inside the current tool.
        top().getView().findViewById(id).performClick();
        idle(1000);
    }

    /** The editor is back on top with the tool's picture as its newest edit. */
    private Bitmap saved() {
        assertSame(editor, top());
        // Exactly two entries: the opened picture and the one edit; a tool that saved twice or not
        // at all fails here.
        assertEquals(2, editor.arrBitmap.size());
        assertSame(editor.bmGalleryImage, editor.arrBitmap.get(1));
        return editor.bmGalleryImage;
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The gesture shares one down time and is sent in the view's own coordinates, not through the
     * window. For example, (300, 400) to (420, 400) moves through (360, 400) and ends at (420,
     * 400), with events 10 ms apart.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void tapItem(int recyclerId, int position) {
        RecyclerView list = top().getView().findViewById(recyclerId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Short idle so the tool's response to the pick is applied before the next step.
        idle(100);
    }

    /** Black and white columns 8 px wide: a blur turns them grey. */
    private static Bitmap stripes() {
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 800; y++) {
                // x / 8 % 2 alternates every 8 px: columns 0 to 7 are black, 8 to 15 white, giving
                // 75 columns across 600 px.
                b.setPixel(x, y, x / 8 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** Red, green above; blue, yellow below. */
    private static Bitmap quarters() {
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            // i % 2 picks the left or right half and i / 2 the top or bottom; for example i = 2
            // draws blue at (0, 400) to (300, 800).
            c.drawRect(i % 2 * 300, i / 2 * 400, i % 2 * 300 + 300, i / 2 * 400 + 400, p);
        }
        return b;
    }

    private static boolean grey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    private static int at(Bitmap b, float fx, float fy) {
        // Fractions pick a pixel; 0.5 on a 600 px width gives x = 300. A fraction of 1 would fall
        // outside the bitmap, so callers stay below it.
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    @Test
    public void blurPickMoveSave() throws Exception {
        open(stripes());
        FragmentBlur blur = tool(R.id.editor_blur);
        // Entry 3 of the blur list picks the shape used in this test.
        tapItem(R.id.rv_blur, 3);
        View shape = blur.blurShapeView;
        // The shape, half the picture wide, moves a fifth of the picture to the right.
        drag(shape, shape.getWidth() * 0.5f, shape.getHeight() * 0.5f, shape.getWidth() * 0.7f, shape.getHeight() * 0.5f);
        click(R.id.tv_save);

        Bitmap saved = saved();
        assertEquals(before.getWidth(), saved.getWidth());
        assertEquals(before.getHeight(), saved.getHeight());
        // Across the band where the shape now sits, the saved picture must equal the original
        // stripes, while 0.4 to the left and near the top the stripes must blur to a red channel
        // within 30 of 128.
        for (float fx = 0.65f; fx < 0.75f; fx += 0.01f) {
            assertEquals(at(before, fx, 0.5f), at(saved, fx, 0.5f));
            assertTrue(Math.abs(Color.red(at(saved, fx - 0.4f, 0.5f)) - 128) < 30);
            assertTrue(Math.abs(Color.red(at(saved, fx, 0.1f)) - 128) < 30);
        }
    }

    @Test
    public void splashMoveResetStyleSave() throws Exception {
        open(quarters());
        FragmentSplashPhoto splash = tool(R.id.editor_splash);
        tapItem(R.id.rv_splash, 2);
        View shape = splash.splashView;
        // Drags the shape from the middle toward the top-left corner, a tenth of the view in from
        // each edge.
        drag(shape, shape.getWidth() * 0.5f, shape.getHeight() * 0.5f, shape.getWidth() * 0.1f, shape.getHeight() * 0.1f);
        click(R.id.img_change);
        // Three taps go round the styles back to black and white.
        for (int i = 0; i < 3; i++) {
            click(R.id.img_style);
        }
        click(R.id.tv_save);

        Bitmap saved = saved();
        // The middle of the picture keeps its colour on both sides of the red and yellow corner
        // where the quarters meet, while both far corners turn grey.
        assertEquals(Color.RED, at(saved, 0.45f, 0.45f));
        assertEquals(Color.YELLOW, at(saved, 0.55f, 0.55f));
        // Grey but not black, so the corner's grey comes from its red rather than being blanked.
        assertTrue(grey(at(saved, 0.02f, 0.02f)) && Color.red(at(saved, 0.02f, 0.02f)) > 0);
        assertTrue(grey(at(saved, 0.98f, 0.98f)));
        // The tool may build new bitmaps but must not recycle the one the history still holds.
        assertTrue(!before.isRecycled());
    }

    @Test
    public void splashMosaicCellsAreOneColourEach() throws Exception {
        open(stripes());
        tool(R.id.editor_splash);
        click(R.id.img_style);
        click(R.id.tv_save);

        // The picture, fitted to the 720 px screen, has 40 cells of 18 px a row; the top row of
        // cells is 18 px high.
        Bitmap saved = saved();
        for (int x = 0; x < 720; x++) {
            for (int y = 0; y < 18; y++) {
                // x / 18 * 18 is the left edge of x's cell; for example x = 37 maps to 36. So
                // every pixel of the top cell row must equal its cell's top-left pixel.
                assertEquals(saved.getPixel(x / 18 * 18, 0), saved.getPixel(x, y));
            }
        }
        // Two cells that differ show the mosaic is not one flat fill.
        assertTrue(saved.getPixel(18, 0) != saved.getPixel(180, 0));
    }

    @Test
    public void flarePickPlaceStrengthDone() throws Exception {
        Bitmap dark = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // A dark even grey, so any flare light shows as a rise in brightness.
        dark.eraseColor(Color.rgb(20, 20, 20));
        open(dark);
        FragmentFlare flare = tool(R.id.editor_flare);
        View view = flare.flare_view;
        // The flare's view covers the drawn picture exactly.
        assertEquals(flare.flare_image.getDrawImageRect().width(), view.getWidth(), 1);
        assertEquals(flare.flare_image.getDrawImageRect().height(), view.getHeight(), 1);
        // Picks the flare at list position 1, then drags it to 0.8 across and 0.2 down, where the
        // light is then sampled.
        tapItem(R.id.rvFlares, 1);
        drag(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f, view.getWidth() * 0.8f, view.getHeight() * 0.2f);
        ((SeekBar) top().getView().findViewById(R.id.seekbarFlare)).setProgress(80);
        click(R.id.tvDoneFlare);

        Bitmap saved = saved();
        int light = at(saved, 0.8f, 0.2f);
        // The channels sum to 60 in the dark picture; above 300 shows the flare was drawn at the
        // point it was dragged to.
        assertTrue(Color.red(light) + Color.green(light) + Color.blue(light) > 300);
        // The opened picture keeps its dark grey at that point, so the flare went into a new
        // bitmap.
        assertEquals(Color.rgb(20, 20, 20), at(before, 0.8f, 0.2f));
    }

    @Test
    public void cropRatioMoveDone() throws Exception {
        open(quarters());
        FragmentCrop crop = tool(R.id.editor_crop);
        // Entry 2 is Instagram's 1:1: a square as wide as the picture, in its middle.
        tapItem(R.id.rvCrop, 2);
        View view = crop.cropImageView;
        float[] middle = {before.getWidth() / 2f, before.getHeight() / 2f};
        // Copied so adding the padding leaves the view's own matrix untouched.
        Matrix m = new Matrix(crop.cropImageView.getImageMatrix());
        // Touch coordinates include the view's padding, so it is added after the image matrix maps
        // bitmap pixels into the drawable's space.
        m.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        m.mapPoints(middle);
        // Dragged up past the top: the frame stops at the picture's top edge.
        drag(view, middle[0], middle[1], middle[0], middle[1] - view.getHeight());
        click(R.id.tv_done_crop);

        Bitmap saved = saved();
        // One pixel of tolerance allows for rounding when the frame is turned back into picture
        // pixels.
        assertEquals(saved.getWidth(), saved.getHeight(), 1);
        // The square at the top: the upper quarters fill two thirds of it, the lower ones the rest.
        assertEquals(Color.RED, at(saved, 0.25f, 0.3f));
        assertEquals(Color.GREEN, at(saved, 0.75f, 0.3f));
        assertEquals(Color.BLUE, at(saved, 0.25f, 0.9f));
        assertEquals(Color.YELLOW, at(saved, 0.75f, 0.9f));
        assertEquals(Color.RED, at(saved, 0.25f, 0.6f));
    }

    @Test
    public void cropWholePictureDoneThenUndo() throws Exception {
        // As wide as the screen, so the crop needs no fitting.
        open(Bitmap.createScaledBitmap(quarters(), 720, 960, false));
        tool(R.id.editor_crop);
        click(R.id.tv_done_crop);

        // Cropping the whole picture still adds a new bitmap rather than reusing the opened one.
        assertTrue(saved() != before);
        editor.getView().findViewById(R.id.llUndo).performClick();
        // Undo restores the very same bitmap object, not a copy.
        assertSame(before, editor.bmGalleryImage);
        assertTrue(!before.isRecycled());
    }

    @Test
    public void mirrorListsDragSave() throws Exception {
        open(quarters());
        FragmentMirror mirror = tool(R.id.editor_mirror);
        click(R.id.btn_mirror_ratio);
        // Picks a ratio, then a 3D and a 2D layout in turn, ending on 2D entry 0 before the drag.
        tapItem(R.id.rv_mirror, 3);
        click(R.id.btn_mirror3d);
        tapItem(R.id.rv_mirror, 2);
        click(R.id.btn_mirror2d);
        tapItem(R.id.rv_mirror, 0);
        View view = mirror.mirrorView;
        drag(view, view.getWidth() * 0.75f, view.getHeight() * 0.5f, view.getWidth() * 0.6f, view.getHeight() * 0.5f);
        click(R.id.tv_save);

        Bitmap saved = saved();
        int y = saved.getHeight() / 2;
        boolean coloured = false;
        // Samples every 7 px along the middle row and compares each pixel with its mirror across
        // the vertical centre line.
        for (int x = 0; x < saved.getWidth() / 2; x += 7) {
            int a = saved.getPixel(x, y);
            int b = saved.getPixel(saved.getWidth() - 1 - x, y);
            // The summed channel difference must stay under 40, allowing for resampling at the
            // seam.
            assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40);
            // At least one sample must be coloured, so a flat grey or empty result cannot pass as
            // symmetric.
            coloured |= !grey(a);
        }
        assertTrue(coloured);
    }

    /** The mirror's layout lies whole and centred in its view, between the bars. */
    private static void centred(FragmentMirror mirror) {
        View view = mirror.mirrorView;
        RectF r = mirror.mirrorView.getCurrentFrame().destRect;
        assertTrue(r.top >= 0 && r.left >= 0);
        // Equal margins above and below, and left and right, within a pixel, with none negative.
        assertEquals(view.getHeight() - r.bottom, r.top, 1);
        assertEquals(view.getWidth() - r.right, r.left, 1);
    }

    @Test
    public void mirrorTallRatioLayoutsFitTheView() throws Exception {
        open(quarters());
        FragmentMirror mirror = tool(R.id.editor_mirror);
        RecyclerView list = top().getView().findViewById(R.id.rv_mirror);
        // 1:2, taller than the view: each layout narrows to fit the view's height. The ratio and
        // 3D taps are checked at once, before the bottom bar's next layout sizes the view again.
        click(R.id.btn_mirror_ratio);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        centred(mirror);
        // Top and bottom halves, then four quarters.
        click(R.id.btn_mirror2d);
        tapItem(R.id.rv_mirror, 2);
        centred(mirror);
        tapItem(R.id.rv_mirror, 4);
        centred(mirror);
        // 3D item 16 shows the four strips with its overlay.
        click(R.id.btn_mirror3d);
        // Scrolls first, because a holder for position 16 exists only once it is laid out.
        list.scrollToPosition(16);
        idle(100);
        list.findViewHolderForAdapterPosition(16).itemView.performClick();
        // Item 16 must make stripTile the frame shown.
        assertSame(mirror.mirrorView.stripTile, mirror.mirrorView.getCurrentFrame());
        centred(mirror);
    }

    @Test
    public void mirrorItemTappedAsTheListChangesIsIgnored() throws Exception {
        open(quarters());
        FragmentMirror mirror = tool(R.id.editor_mirror);
        RecyclerView list = top().getView().findViewById(R.id.rv_mirror);
        // Held before the tab switch, so this view may no longer match the list's new contents.
        View item = list.findViewHolderForAdapterPosition(2).itemView;
        // The 3D tab refills the list; a tap lands on the old item before the list is laid out again.
        top().getView().findViewById(R.id.btn_mirror3d).performClick();
        item.performClick();
        idle(100);
        // The stale tap leaves the 3D selection at its starting 0.
        assertEquals(0, mirror.selected3dIndex);
        tapItem(R.id.rv_mirror, 2);
        // Once the list is laid out again, a fresh tap on position 2 is taken.
        assertEquals(2, mirror.selected3dIndex);
    }

    @Test
    public void toolsRebuiltWithoutTheirPictureIgnoreTheirButtons() throws Exception {
        open(quarters());
        tool(R.id.editor_blur);
        tool(R.id.editor_splash);
        // A rotation rebuilds the tools through their no-argument constructors, without a picture.
        controller.recreate();
        idle(1000);
        int rebuilt = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentBlur || f instanceof FragmentSplashPhoto) {
                // Not every tool has each of these ids, so missing buttons are skipped; the test
                // passes as long as no click throws.
                for (int id : new int[]{R.id.img_change, R.id.img_style, R.id.tv_save}) {
                    View button = f.getView().findViewById(id);
                    if (button != null) {
                        button.performClick();
                    }
                }
                rebuilt++;
            }
        }
        // Both rebuilt tools must be found among the new activity's fragments.
        assertEquals(2, rebuilt);
        RecyclerView list = controller.get().findViewById(R.id.rv_splash);
        // A tap on the rebuilt splash list must not throw either.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    @Test
    public void eachToolsBackButtonLeavesTheHistoryAlone() throws Exception {
        open(quarters());
        // Each tool's button is paired with its back button, whose id differs between tools.
        int[][] tools = {{R.id.editor_blur, R.id.img_back}, {R.id.editor_splash, R.id.img_back}, {R.id.editor_flare, R.id.imgBackFlare},
                {R.id.editor_crop, R.id.imgBackCrop}, {R.id.editor_mirror, R.id.img_back}};
        for (int[] t : tools) {
            tool(t[0]);
            click(t[1]);
            assertSame(editor, top());
            // Backing out must leave the history at its single opened picture.
            assertEquals(1, editor.arrBitmap.size());
        }
    }
}
