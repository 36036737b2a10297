/*
 * Robolectric tests of StartActivity's buttons and its permission handling. Most tests grant the
 * storage permissions, then pick drives the gallery round trip: tap, check the ACTION_PICK intent
 * on the external images Uri, clear what was started, and answer with a content Uri. The tests
 * then check what the answer produced: Constant.bmp1 decoded, scaled down or turned upright, a
 * file copy for the photo editor, or the next screen started. The permission tests answer requests
 * by hand, including on a fresh instance.
 */
package star.weddinganniversary.photoframe.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.utilslist.Constant;

/**
 * Real pixels are needed to read colours from decoded bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private StartActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        Host.phone();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * With both permissions granted the buttons open the gallery straight away; without them they
     * request permissions first, as the denial test shows.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the button, answers the gallery pick it opens with the given photo. */
    private void pick(int button, Uri photo) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Clears the pick so a later getNextStartedActivity sees only what the answer starts.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void framePhotoIsDecodedIntoBmp1AndOpensTheFrames() {
        grant();
        // A 60x40 red PNG is expected back at full size.
        pick(R.id.btnFrame, PickedPhotos.photo("frame.png", 60, 40, Color.RED));
        assertEquals(60, Constant.bmp1.getWidth());
        assertEquals(Color.RED, Constant.bmp1.getPixel(30, 20));
        assertEquals(FrameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void largeFramePhotoIsHalvedDownToAboutTheScreenSize() {
        grant();
        // The longer side of the display, in pixels.
        int screen = Math.max(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        pick(R.id.btnFrame, PickedPhotos.photo("large.png", screen * 3, screen, Color.RED));
        // A photo three screens wide is expected back halved exactly once. With a longest side of
        // 1000 it is picked at 3000x1000, and bmp1 should be 1500 wide.
        assertEquals(screen * 3 / 2, Constant.bmp1.getWidth());
    }

    @Test
    public void cameraPhotoTurnedByExifIsUprightInBmp1() throws Exception {
        grant();
        // Stored 400x300 with its left half red and EXIF orientation 6: upright it is 300x400, red on top.
        Bitmap stored = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(stored);
        // Limits the red fill to the left 200 columns.
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        File jpeg = new File(activity.getFilesDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            stored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // Saved back into the file, so the bytes read next carry the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        Uri photo = Uri.parse("content://" + PickedPhotos.AUTHORITY + "/camera.jpg");
        // These bytes are served for this Uri directly, since photo would build its own PNG.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));

        pick(R.id.btnFrame, photo);
        assertEquals(300, Constant.bmp1.getWidth());
        assertEquals(400, Constant.bmp1.getHeight());
        // The point (150, 50) lies in the top quarter of the upright picture, where the red half
        // should end up; loose bounds allow for JPEG.
        int top = Constant.bmp1.getPixel(150, 50);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
    }

    @Test
    public void editorPhotoIsCopiedToAReadableFileForThePhotoEditor() throws Exception {
        grant();
        pick(R.id.btnPhotoEditor, PickedPhotos.photo("edit.png", 30, 30, Color.BLUE));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The extra names a file path, and decoding that file should give the picked blue at the
        // centre.
        byte[] copy = Files.readAllBytes(new File(editor.getStringExtra("picturePath")).toPath());
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(copy, 0, copy.length).getPixel(15, 15));
    }

    @Test
    public void studioListsTheAlbumNewestFirstAndOpensATappedPicture() throws Exception {
        grant();
        GridView grid = activity.findViewById(R.id.gvStudio);
        activity.findViewById(R.id.btnMyCreations).performClick();
        // Before any file exists the studio grid is empty.
        assertEquals(0, grid.getAdapter().getCount());

        // The album folder is the one saves use, created here if needed.
        File album = new File(Constant.pathtoSave(activity));
        album.mkdirs();
        for (String name : new String[]{"2024010100001.jpg", "2024010200002.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // A non-picture file in the album is left out of the count of 2.
        new File(album, "notes.txt").createNewFile();
        activity.findViewById(R.id.btnMyCreations).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        // Position 0 is expected to be the file whose name sorts later, opened with ACTION_VIEW.
        grid.performItemClick(null, 0, 0);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("2024010200002.jpg", view.getData().getLastPathSegment());
    }

    @Test
    public void deniedPermissionOpensNoGalleryAndGrantedOpensIt() {
        // Without a grant, the tap requests permissions under GALLERY_REQUEST_PERMISSIONS.
        activity.findViewById(R.id.btnFrame).performClick();
        assertEquals(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, shadow.getLastRequestedPermission().requestCode);
        // Drains anything started so far, so the null check below concerns only the denied answer.
        shadow.getNextStartedActivityForResult();
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;

        // -1 is PackageManager.PERMISSION_DENIED, and a denial opens no gallery.
        activity.onRequestPermissionsResult(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, asked, new int[]{-1, -1});
        assertNull(shadow.getNextStartedActivityForResult());

        // 0 is PERMISSION_GRANTED, and the grant opens the gallery under the same request code.
        activity.onRequestPermissionsResult(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, asked, new int[]{0, 0});
        assertEquals(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().requestCode);
    }

    /** Keeps the last denial reported to the screen. */
    public static class DenialKept extends StartActivity {
        int denied;

        @Override
        public void onPermissionsDenied(int i) {
            denied = i;
        }
    }

    @Test
    public void denialReachesTheScreenAndTheRationaleAsksAgainAfterARecreation() {
        // A new instance, as after a rotation, gets the answer to the request of the one before.
        DenialKept recreated = Robolectric.buildActivity(DenialKept.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With no rationale due, a denial goes straight to onPermissionsDenied with the request
        // code.
        recreated.onRequestPermissionsResult(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, asked, new int[]{-1, -1});
        assertEquals(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, recreated.denied);

        // Once a rationale is due for the first permission, the next denial shows a dialog. Its
        // positive button requests the same permissions again.
        shadowOf(recreated.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        recreated.onRequestPermissionsResult(RuntimePermissionsActivity.GALLERY_REQUEST_PERMISSIONS, asked, new int[]{-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(asked, shadowOf(recreated).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void noPhotoPickedLeavesEverythingAsItWas() {
        grant();
        Bitmap before = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Constant.bmp1 = before;
        activity.findViewById(R.id.btnFrame).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        // A cancelled pick with no data keeps the same bmp1 object and starts no screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertSame(before, Constant.bmp1);
        assertNull(shadow.getNextStartedActivity());
    }
}
