/*
 * Robolectric tests for the preview that appears after the photo editor saves. setUp clears
 * FileProvider's cache and runs background tasks at once. It then opens PhotoEditActivity on the
 * photo from FragmentPhotoEditorTest.photo(), clicks save, and takes the FragmentPreview in
 * R.id.myLayout along with the file at its photoPath. The tests then press the preview's buttons
 * and inspect the intents started, the file and the toasts. assertSendsThePicture is the check
 * shared by every share path.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.editor.fragment.FragmentPhotoEditorTest;

/** The preview that a save opens: share, share to an app, delete, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentPreviewTest {
    PhotoEditActivity activity;
    FragmentPreview preview;
    File saved;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        // FileProvider keeps the folders of the first test's sandbox in a static cache.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // As in the editor tests, the editor's background loading runs at once instead of racing
        // the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("picturePath", FragmentPhotoEditorTest.photo().getPath());
        activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        idle();
        // Found from the activity, which reaches the editor's save button while the editor is
        // showing.
        activity.findViewById(R.id.tv_save).performClick();
        idle();
        preview = (FragmentPreview) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // The file the save wrote; the tests check that it exists and later that it is deleted.
        saved = new File(preview.photoPath);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void click(int id) {
        preview.getView().findViewById(id).performClick();
        idle();
    }

    static void assertSendsThePicture(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("star.weddinganniversary.photoframe.provider", stream.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void showsTheSavedPicture() {
        assertTrue(saved.isFile());
        assertTrue(((android.widget.ImageView) preview.getView().findViewById(R.id.iv_image)).getDrawable() != null);
    }

    @Test
    public void keepsItsPictureWhenRebuilt() {
        // A second activity from the same intent, driven through its own controller so it can be
        // recreated.
        org.robolectric.android.controller.ActivityController<PhotoEditActivity> shown =
                Robolectric.buildActivity(PhotoEditActivity.class, activity.getIntent()).setup();
        idle();
        shown.get().findViewById(R.id.tv_save).performClick();
        idle();
        String path = ((FragmentPreview) shown.get().getSupportFragmentManager().findFragmentById(R.id.myLayout)).photoPath;
        // A rotation rebuilds the preview through its no-argument constructor.
        shown.recreate();
        idle();
        FragmentPreview rebuilt = (FragmentPreview) shown.get().getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // The rebuilt preview must hold the same path and show the picture again.
        assertEquals(path, rebuilt.photoPath);
        assertTrue(((android.widget.ImageView) rebuilt.getView().findViewById(R.id.iv_image)).getDrawable() != null);
    }

    @Test
    public void viewerIsLetReadTheSavedPicture() {
        star.weddinganniversary.photoframe.photoframe.photoutil.ShareHelper.viewImageWithFlags(activity, saved);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("star.weddinganniversary.photoframe.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sharesThroughTheChooser() throws Exception {
        click(R.id.imgSharePreview);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertSendsThePicture(send);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The byte count readable through the provider's URI must equal the file's length, so the
        // URI resolves to the saved file.
        assertEquals(saved.length(), activity.getContentResolver().openInputStream(stream).available());
    }

    @Test
    public void sharesToEachNamedAppOrSaysItIsMissing() {
        // Buttons and package names are paired by index: each button's intent must target the
        // package at the same position.
        int[] buttons = {R.id.imgShareInstar, R.id.imgShareFacebook, R.id.imgShareTwitter, R.id.imgSharePinterest};
        String[] apps = {"com.instagram.android", "com.facebook.katana", "com.twitter.android", "com.whatsapp"};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Intent send = shadow.getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            assertSendsThePicture(send);
        }
        // With checking on, Robolectric throws ActivityNotFoundException for an intent nothing
        // resolves, so the preview must catch it and show its message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.imgShareInstar);
        assertEquals("This app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesThePictureAfterItsDialog() {
        click(R.id.imgDeletePreview);
        // Deletion happens only after the dialog's OK button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertFalse(saved.exists());
        assertEquals(activity.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast());
        // After deleting, the activity finishes, since its picture no longer exists.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePreview() {
        click(R.id.imgBackPreview);
        assertTrue(activity.isFinishing());
    }
}
