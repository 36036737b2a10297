/*
 * Tests drive three editor tools through the views of whatever fragment sits on top of
 * R.id.myLayout. setUp writes a one-colour PNG, opens PhotoEditActivity on its path and runs only
 * that first load in place; afterwards the executor override is cleared so the tools' own
 * AsyncTasks go to threads. A default uncaught-exception handler collects what those threads
 * throw. awaitRender then scans the collected stack traces for the PixelBuffer constructor
 * together with the name of the class that started the job. The handler must be installed before
 * the activity is built, and tearDown puts the previous one back.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.effects.gpufilter.FragmentFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterProcessor;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.AmountFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.BrightnessFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ContrastFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.FadeFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ToneFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.WarmthFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.vignette.VignetteFilter;
import star.weddinganniversary.photoframe.photoframe.editor.fragment.FragmentPhotoEditor;

/**
 * The Filter, Adjust and Overlay tools opened from the photo editor's buttons and used through
 * their views. Their results come from a GPU render, which has no EGL here: a job that reaches it
 * shows by the error that the off-screen target (GPUImage's PixelBuffer) throws on its worker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpuToolsTest {
    /**
     * The only colour in the test photo; a save with no filter picked must give it back at any
     * pixel.
     */
    private static final int COLOUR = Color.rgb(200, 100, 50);
    private ActivityController<PhotoEditActivity> controller;
    private PhotoEditActivity activity;
    private FragmentPhotoEditor editor;
    /**
     * Written from worker threads by the handler and read on the test thread, so both sides lock
     * the list itself.
     */
    private final List<Throwable> workerErrors = new ArrayList<>();
    /**
     * Restored in tearDown so that later tests do not keep collecting into this instance's list.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the activity exists, so that errors from every worker started
        // afterwards, including thumbnail renders, are recorded here.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            synchronized (workerErrors) {
                workerErrors.add(error);
            }
        });
        // A 120x80 bitmap is enough, because only one pixel is ever compared.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(COLOUR);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gpu-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the editor loads the photo on a pool thread: run that one in place
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("picturePath", file.getPath());
        controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // From here on, tasks run on real threads; this is what lets their render errors reach the
        // handler above.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Kept so that later tests can check with assertSame that the same editor instance comes
        // back on top after a tool closes.
        editor = (FragmentPhotoEditor) top();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private void idle() {
        // Advances the main looper's clock by one second, running posted and delayed messages due
        // in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment top() {
        // Each tool is placed in this container above the editor, so the lookup returns the tool
        // while it is open and the editor once it closes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /**
     * Unchecked cast: the caller's variable type chooses T, and a mismatch shows up as a
     * ClassCastException at that assignment.
     */
    private <T extends Fragment> T openTool(int button) {
        click(button);
        return (T) top();
    }

    /** Clicks the view of the screen on top (the editor below has views with the same ids). */
    private void click(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    private void clickItem(int listId, int position, int viewId) {
        RecyclerView list = top().getView().findViewById(listId);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so only
        // positions on screen can be used.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    private int count(int listId) {
        return ((RecyclerView) top().getView().findViewById(listId)).getAdapter().getItemCount();
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and the point is fixed at (5, 5) inside the view;
        // only the action matters to the compare buttons.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private static float value(Object filter, String field) {
        // The value is unboxed to float, so the named field must hold a float.
        return ReflectionHelpers.getField(filter, field);
    }

    /** Waits until a worker started through the given class has reached the render. */
    private void awaitRender(String via) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about ten seconds in total, because the render happens on a
        // thread the looper cannot idle.
        for (int i = 0; i < 200; i++) {
            synchronized (workerErrors) {
                for (Throwable error : workerErrors) {
                    StringWriter trace = new StringWriter();
                    error.printStackTrace(new PrintWriter(trace));
                    // Both strings must appear in the same trace, so an error from some other
                    // worker does not count as this job's render.
                    if (trace.toString().contains("PixelBuffer.<init>") && trace.toString().contains(via)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("the render was not reached through " + via);
    }

    @Test
    public void filterListsGroupsPicksGroupAndEntry() throws Exception {
        FragmentFilter filter = openTool(R.id.editor_filter);
        // Ten filter groups, with the first one selected when the tool opens.
        assertEquals(10, count(R.id.rv_main));
        assertTrue(filter.filterParents.get(0).isSelected());
        // The sub-list has as many entries as a FilterProcessor built for group 0 reports.
        assertEquals(new FilterProcessor(activity, 0, "").getCount(), count(R.id.rv_sub));
        // the entries' thumbnails are rendered with their looks
        awaitRender("FilterTask");

        // Clicking group 4 moves the selection there and refills the sub-list from group 4's
        // processor.
        clickItem(R.id.rv_main, 4, R.id.imageview);
        assertTrue(filter.filterParents.get(4).isSelected());
        assertFalse(filter.filterParents.get(0).isSelected());
        assertEquals(new FilterProcessor(activity, 4, "").getCount(), count(R.id.rv_sub));

        // Picking an entry starts a render through AsyncSizeProcess, which this test detects
        // separately from the thumbnail renders.
        clickItem(R.id.rv_sub, 1, R.id.imageview_filter);
        awaitRender("AsyncSizeProcess");
    }

    @Test
    public void filterSaveGivesTheEditorTheUnfilteredPicture() {
        openTool(R.id.editor_filter);
        // Saving with no entry picked closes the tool, adds a second history entry, and leaves the
        // pixels at COLOUR.
        click(R.id.btn_filter_save);
        assertSame(editor, top());
        assertEquals(2, editor.arrBitmap.size());
        assertEquals(COLOUR, editor.bmGalleryImage.getPixel(10, 10));
    }

    @Test
    public void filterRebuiltWithoutItsPictureIgnoresSave() {
        openTool(R.id.editor_filter);
        // A rotation rebuilds the tool through its no-argument constructor, without a picture.
        controller.recreate();
        idle();
        activity = controller.get();
        FragmentFilter rebuilt = (FragmentFilter) top();
        // The click is sent directly without idling; isAdded then shows that save did not close
        // the rebuilt tool.
        rebuilt.getView().findViewById(R.id.btn_filter_save).performClick();
        assertTrue(rebuilt.isAdded());
    }

    @Test
    public void filterExitGoesBackToTheEditor() {
        openTool(R.id.editor_filter);
        // Exit closes the tool without adding to the editor's history, so the count stays at 1.
        click(R.id.btn_filter_exit);
        assertSame(editor, top());
        assertEquals(1, editor.arrBitmap.size());
    }

    @Test
    public void adjustBuildsOneFilterPerToolWithItsValue() {
        FragmentAdjust adjust = openTool(R.id.editor_adjust);
        // The live chain object is kept, so the filters added by later accepts show up in this
        // same list.
        List<GPUImageFilter> chain = ((FilterChain) adjust.img_gpu.getFilter()).getFilters();
        assertEquals(1, chain.size());
        assertEquals(View.GONE, adjust.layout_function_adjust.getVisibility());
        // Each row holds: the tool button, the seek bar progress, the filter class, the field to
        // read, the expected value and the panel title; for example, contrast at 75 gives 1.2,
        // while the default of 50 gives 1.0 in the next test.
        Object[][] tools = {
                {R.id.adjust_brightness, 100, BrightnessFilter.class, "brightness", 0.2f, "Brightness"},
                {R.id.adjust_contrast, 75, ContrastFilter.class, "contrast", 1.2f, "Contrast"},
                {R.id.adjust_hue, 75, AmountFilter.class, "gamma", 1.5f, "Hue"},
                {R.id.adjust_tone, 0, ToneFilter.class, "saturation", 0.8f, "Tone"},
                {R.id.adjust_warmth, 25, WarmthFilter.class, "red", 0.5f, "Warmth"},
                {R.id.adjust_fade, 40, FadeFilter.class, "shadows", 0.4f, "Fade"},
                // the vignette shows from its first change
                {R.id.adjust_vignette, 80, VignetteFilter.class, "vignetteStart", 0.39f, "Vignette"},
        };
        for (Object[] tool : tools) {
            click((int) tool[0]);
            assertEquals(View.VISIBLE, adjust.layout_function_adjust.getVisibility());
            assertEquals(tool[5], adjust.tv_function_adjust.getText().toString());
            // The progress is set and then the tool's accept button is clicked.
            adjust.seek_bar.setProgress((int) tool[1]);
            click(R.id.img_accept);
            GPUImageFilter found = null;
            // Every filter in the chain is checked, and if a class occurs more than once, the last
            // one found is the one read.
            for (GPUImageFilter filter : chain) {
                if (filter.getClass() == tool[2]) {
                    found = filter;
                }
            }
            assertEquals((float) tool[4], value(found, (String) tool[3]), 1e-4);
        }
        // Seven filters after all seven tools, and the panel hides again after the last accept.
        assertEquals(7, chain.size());
        assertEquals(View.GONE, adjust.layout_function_adjust.getVisibility());
        // the original view keeps its untouched chain
        assertEquals(1, ((FilterChain) adjust.img_gpu_original.getFilter()).getFilters().size());
    }

    @Test
    public void adjustCancelCompareSaveBack() throws Exception {
        FragmentAdjust adjust = openTool(R.id.editor_adjust);
        // Cancel must undo the change: contrastValue goes back to 50, and the chain's second
        // filter goes back to contrast 1.
        click(R.id.adjust_contrast);
        adjust.seek_bar.setProgress(90);
        click(R.id.img_cancel);
        assertEquals(50, adjust.contrastValue);
        ContrastFilter contrast = (ContrastFilter) ((FilterChain) adjust.img_gpu.getFilter()).getFilters().get(1);
        assertEquals(1f, value(contrast, "contrast"), 1e-4);

        View compare = adjust.getView().findViewById(R.id.img_original_adjust);
        // While pressed, the compare view shows the untouched image and hides the edited one;
        // releasing it restores the edited view.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, adjust.img_gpu_original.getVisibility());
        assertEquals(View.INVISIBLE, adjust.img_gpu.getVisibility());
        touch(compare, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, adjust.img_gpu.getVisibility());

        // Save starts a FilterTask that reaches the render; back then returns to the editor, whose
        // history is still a single entry.
        click(R.id.tv_save);
        awaitRender("FilterTask");
        click(R.id.img_back);
        assertSame(editor, top());
        assertEquals(1, editor.arrBitmap.size());
    }

    @Test
    public void overlayTabsPickIntensityCompare() {
        FragmentOverlay overlay = openTool(R.id.editor_overlay);
        // The texture tab lists 14 overlays and starts on vintage_1, with a blend preview that
        // already holds its bitmap and a mix of 0.4.
        assertEquals(14, count(R.id.rvOverlay));
        assertEquals("overlay/texture/vintage_1.jpg", overlay.selectedFilter.getAssetName());
        GPUImageFilter preview = overlay.img_overlay_gpu.getFilter();
        assertTrue(preview instanceof GPUImageAlphaBlendFilter);
        assertNotNull(((GPUImageAlphaBlendFilter) preview).getBitmap());
        assertEquals(0.4f, value(preview, "mix"), 1e-6);

        // Switching to noise lists 24 overlays, resets the choice to overlay_1, and swaps the two
        // tab text colours.
        click(R.id.txt_noise);
        assertEquals(24, count(R.id.rvOverlay));
        assertEquals("overlay/noise/overlay_1.jpg", overlay.selectedFilter.getAssetName());
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((TextView) overlay.getView().findViewById(R.id.txt_noise)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.colorButtonNormal), ((TextView) overlay.getView().findViewById(R.id.txt_texture)).getCurrentTextColor());

        ((RecyclerView) overlay.getView().findViewById(R.id.rvOverlay)).findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        // Asset names count from 1, so adapter position 3 picks overlay_4.
        assertEquals("overlay/noise/overlay_4.jpg", overlay.selectedFilter.getAssetName());
        ((SeekBar) overlay.getView().findViewById(R.id.seebarOverlay)).setProgress(70);
        // The progress maps to hundredths: 70 gives an intensity of 0.7, which is also passed into
        // the preview's mix.
        assertEquals(0.7f, overlay.intensity, 1e-6);
        assertEquals(0.7f, value(overlay.img_overlay_gpu.getFilter(), "mix"), 1e-6);

        click(R.id.txt_texture);
        assertEquals(14, count(R.id.rvOverlay));
        // Returning to texture resets the selected position to 0.
        assertEquals(0, overlay.selectedPosition);

        // Pressing the original button shows the default view and hides the blended one; releasing
        // it swaps them back.
        touch(overlay.imgOriginal, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, overlay.img_overlay_gpu_default.getVisibility());
        assertEquals(View.INVISIBLE, overlay.img_overlay_gpu.getVisibility());
        touch(overlay.imgOriginal, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, overlay.img_overlay_gpu_default.getVisibility());
        assertEquals(View.VISIBLE, overlay.img_overlay_gpu.getVisibility());
    }

    @Test
    public void overlayDoneTwiceStartsOneRender() {
        openTool(R.id.editor_overlay);
        int[] runs = {0};
        // The executor only counts what is submitted and never runs it, so no render starts here.
        ShadowPausedAsyncTask.overrideExecutor(task -> runs[0]++);
        click(R.id.tvDoneOverlay);
        click(R.id.tvDoneOverlay);
        // Two Done clicks submit exactly one task.
        assertEquals(1, runs[0]);
    }

    @Test
    public void overlayDoneRendersAndBackCloses() throws Exception {
        openTool(R.id.editor_overlay);
        click(R.id.tvDoneOverlay);
        awaitRender("FilterTask");
        click(R.id.imgBackOverlay);
        assertSame(editor, top());
    }
}
