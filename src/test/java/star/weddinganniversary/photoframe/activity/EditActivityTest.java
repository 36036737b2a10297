/*
 * Robolectric tests drive EditActivity through clicks and synthetic touch events, then read back
 * view transforms, the bitmaps shown and the static fields of Constant. Those fields are shared by
 * all screens and tests, so setUp rebuilds Constant.bmp1 as a 40x40 two-colour photo and selects
 * frame 0 before each new activity. The pick-and-crop tests chain the gallery answer into a real
 * UCropActivity. They then hand its result back to the editor as the answer to the recorded crop
 * request.
 */
package star.weddinganniversary.photoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.file.Files;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.filters.IFInkwellFilter;
import star.weddinganniversary.photoframe.utilslist.Constant;
import star.weddinganniversary.photoframe.utilslist.DataBinder;

/**
 * Native graphics make getPixel on drawn and decoded bitmaps return real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    private EditActivity activity;
    private ShadowActivity shadow;
    private ImageView piciv;
    /**
     * The intent that started the crop screen, kept so returnCrop answers that same request.
     */
    private Intent cropRequest;

    @Before
    public void setUp() {
        Host.phone();
        // Left half red, right half blue, so a mirror shows.
        Constant.bmp1 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Constant.bmp1.eraseColor(Color.BLUE);
        // Columns 0 to 19 are painted red over the blue fill.
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                Constant.bmp1.setPixel(x, y, Color.RED);
            }
        }
        Constant.framePosition = 0;
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Runs work posted to the main looper during creation before any test touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        piciv = activity.findViewById(R.id.piciv);
    }

    /**
     * Assumes the view holds a BitmapDrawable; anything else throws ClassCastException.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Builds one pointer per (x, y) pair, with ids 0, 1 and so on. The action is used as given, so
     * a pointer-down must already carry its pointer index, as the rotate test does.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all zero; x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesThePhotoInTheFrame() {
        // A drag from (10, 10) to (40, 30) is a step of 30 across and 20 down, which the photo
        // view should show as its translation.
        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));
        assertEquals(30f, piciv.getTranslationX(), 0.01f);
        assertEquals(20f, piciv.getTranslationY(), 0.01f);
    }

    @Test
    public void galleryOfFramesReplacesTheFrame() {
        activity.findViewById(R.id.li_framelist).performClick();
        Gallery gvFrame = activity.findViewById(R.id.gvFrame);
        assertEquals(View.VISIBLE, gvFrame.getVisibility());
        // Position 2 picks the third frame. The pixel at (25, 25) of the frame then shown is
        // expected to be 0xFF388E3C.
        gvFrame.performItemClick(null, 2, 2);
        assertEquals(0xFF388E3C, shown((ImageView) activity.findViewById(R.id.imgupimg11)).getPixel(25, 25));
    }

    @Test
    public void rotateStepsByQuarterTurnsAndATwoFingerTurnAddsToIt() {
        activity.findViewById(R.id.li_rotate).performClick();
        activity.findViewById(R.id.li_rotate).performClick();
        // Two taps giving 180 degrees means each tap turns by 90.
        assertEquals(180f, piciv.getRotation(), 0.01f);

        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer index 1, shifted into the action, marks the second finger as the one going down.
        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
        // The second finger goes from (10, 0) to (0, 10) around the first at the origin. The line
        // between them turns 90 degrees while its length stays 10, so rotation rises from 180 to
        // 270 and scale stays 1.
        piciv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 10));
        assertEquals(270f, piciv.getRotation(), 0.01f);
        assertEquals(1f, piciv.getScaleX(), 0.01f);
    }

    @Test
    public void flipMirrorsThePhotoAndFlipsBack() {
        activity.findViewById(R.id.li_flip).performClick();
        // Pixel (0, 5) was red on the left; mirrored, it takes the blue of the right half.
        assertEquals(Color.BLUE, shown(piciv).getPixel(0, 5));
        activity.findViewById(R.id.li_flip).performClick();
        // The second flip shows the very object in Constant.bmp1, not a second mirrored copy.
        assertSame(Constant.bmp1, shown(piciv));
    }

    @Test
    public void tappedFilterReachesTheGpuRenderWithItsLook() {
        // Index 0 gives the plain GPUImageFilter, 4 and 20 give the subclasses named, and 21 gives
        // null.
        assertEquals(GPUImageFilter.class, DataBinder.applyFilter(activity, 0).getClass());
        assertTrue(DataBinder.applyFilter(activity, 4) instanceof IFInkwellFilter);
        assertTrue(DataBinder.applyFilter(activity, 20) instanceof GPUImageLookupFilter);
        assertNull(DataBinder.applyFilter(activity, 21));

        activity.findViewById(R.id.li_effect).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effectll).getVisibility());
        RecyclerView filters = activity.findViewById(R.id.rvEffect);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap on item 4 goes as far as the native render, which throws UnsatisfiedLinkError
        // mentioning EGL on this host. Catching that error shows the tapped filter reached the
        // render.
        try {
            filters.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgFilter).performClick();
            fail("the render needs EGL, which this host lacks");
        } catch (UnsatisfiedLinkError expected) {
            assertTrue(expected.getMessage().contains("EGL"));
        }
    }

    /** Picks a new photo and returns the crop screen the pick opens. */
    private UCropActivity pickAndOpenCrop() throws Exception {
        activity.findViewById(R.id.li_Imagepick).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a 20x10 green PNG served by PickedPhotos.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PickedPhotos.photo("new.png", 20, 10, Color.GREEN)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Accepting the pick starts a UCrop request rather than replacing the photo at once.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        cropRequest = crop.intent;
        return Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
    }

    private void returnCrop(UCropActivity crop) {
        // Forwards the crop screen's code and intent as the result of cropRequest, so
        // pickAndOpenCrop must have run first.
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void galleryAndCropReplaceThePhoto() throws Exception {
        Bitmap before = Constant.bmp1;
        UCropActivity crop = pickAndOpenCrop();
        // The view three levels below this content root is clicked next. The checks that follow
        // expect it to confirm the crop and finish with RESULT_OK.
        ViewGroup root = crop.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The output Uri names a file on disk, and the JPEG read from it keeps the picked width of
        // 20.
        byte[] jpeg = Files.readAllBytes(new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath()).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(20, cropped.getWidth());
        int pixel = cropped.getPixel(10, 5);
        // Ranges rather than exact green allow for JPEG compression.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);

        // Robolectric's MediaStore hands back a stand-in bitmap for the decoded result.
        returnCrop(crop);
        // After the result the editor holds a new bmp1 and shows that same object.
        assertNotSame(before, Constant.bmp1);
        assertSame(Constant.bmp1, shown(piciv));
    }

    @Test
    public void cancelledCropKeepsThePhoto() throws Exception {
        Bitmap before = Constant.bmp1;
        UCropActivity crop = pickAndOpenCrop();
        // Back on the crop screen returns RESULT_CANCELED. After that, bmp1 stays the same object
        // and the editor stays open.
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        returnCrop(crop);
        assertSame(before, Constant.bmp1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveSnapshotsTheFramedPhotoAndOpensTextAndEmoji() {
        View slsave = activity.findViewById(R.id.slsave);
        activity.findViewById(R.id.ivsave).performClick();
        Bitmap framed = Constant.bmpEdit;
        // The snapshot matches the framed area's size. The top centre is expected in the frame's
        // colour 0xFFC2185B, and a point a quarter across and half down is expected in the photo's
        // red left half.
        assertEquals(slsave.getWidth(), framed.getWidth());
        assertEquals(slsave.getHeight(), framed.getHeight());
        assertEquals(0xFFC2185B, framed.getPixel(framed.getWidth() / 2, 5));
        assertEquals(Color.RED, framed.getPixel(framed.getWidth() / 4, framed.getHeight() / 2));
        // Saving then opens the text and emoji screen.
        assertEquals(TextAndEmojiActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWithTheFrameStripOpenGivesTheSameSizeAsWithItClosed() {
        activity.findViewById(R.id.ivsave).performClick();
        Bitmap closed = Constant.bmpEdit;
        activity.findViewById(R.id.li_framelist).performClick();
        // Lets the opened frame strip lay out before the second save.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ivsave).performClick();
        // The snapshot size does not change when the frame strip is open.
        assertEquals(closed.getWidth(), Constant.bmpEdit.getWidth());
        assertEquals(closed.getHeight(), Constant.bmpEdit.getHeight());
    }
}
