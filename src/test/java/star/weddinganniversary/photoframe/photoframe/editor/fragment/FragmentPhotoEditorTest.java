/*
 * Tests open PhotoEditActivity on a 600x800 PNG split into four coloured quadrants; photo() writes
 * it and is public and static. Every AsyncTask runs in place, so loading and saving finish before
 * the click that started them returns. Pictures are checked by sampling quadrant centres, and
 * items by mapping their content rectangles through their matrices. Touches go to the activity in
 * screen coordinates after a draw that places the items' handles. The screen qualifier gives
 * 720x1280 px, which sets the sizes the photo and tool results are fitted to.
 */
package star.weddinganniversary.photoframe.photoframe.editor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BaseItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BubbleTextItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.StickerItem;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentPreview;
import star.weddinganniversary.photoframe.utilslist.Constant;

/** The photo editor's jobs, from the picked photo to the preview, as PhotoEditActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentPhotoEditorTest {
    /**
     * Index i covers column i % 2 and row i / 2, so the order is top left, top right, bottom left,
     * bottom right.
     */
    static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    ActivityController<PhotoEditActivity> controller;
    PhotoEditActivity activity;
    FragmentPhotoEditor editor;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        // Set for every test, so the load in open() and every save are done before the following
        // line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A 600x800 PNG in four quadrants: red, green above; blue, yellow below. */
    public static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUADRANTS[i]);
            // For i = 3 this draws from (300, 400) to (600, 800), the bottom-right quadrant.
            canvas.drawRect(i % 2 * 300, i / 2 * 400, i % 2 * 300 + 300, i / 2 * 400 + 400, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).putExtra("picturePath", path);
        controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // The editor instance is kept for later view lookups; after a tool replaces it on top,
        // top() is used to tell them apart.
        editor = (FragmentPhotoEditor) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    void openPhoto() throws Exception {
        open(photo().getPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void click(int id) {
        editor.getView().findViewById(id).performClick();
        idle();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    View menu() {
        // The child container holds the menu, which is EditorMenuFragment normally and
        // TextItemEditorFragment while a text is selected.
        return editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment).getView();
    }

    void tapBody(BaseItem item) {
        // Taps the centre of the item's mapped bounds, so it stays on the body wherever the item
        // has been moved.
        RectF at = placed(item);
        touch(MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        touch(MotionEvent.ACTION_UP, at.centerX(), at.centerY());
    }

    static void pick(View panel, int row, int index) {
        ((LinearLayout) panel.findViewById(row)).getChildAt(index).performClick();
    }

    Bitmap save() {
        click(R.id.tv_save);
        // The save stores its file path in Constant.path, and the picture is read back from there.
        return BitmapFactory.decodeFile(Constant.path);
    }

    /** The colour of a quadrant's centre (0 top left, 1 top right, 2 bottom left, 3 bottom right). */
    static int quadrant(Bitmap bitmap, int i) {
        // Samples the quadrant's centre: for i = 3 on a 720x960 bitmap that is (540, 720).
        return bitmap.getPixel(bitmap.getWidth() * (1 + i % 2 * 2) / 4, bitmap.getHeight() * (1 + i / 2 * 2) / 4);
    }

    Dialog typeText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTextFrame)).setText(text);
        dialog.findViewById(R.id.tvAddTextFrame).performClick();
        idle();
        return dialog;
    }

    BubbleTextItem addText(String text) {
        menu().findViewById(R.id.menu_text).performClick();
        idle();
        typeText(text);
        // A new text is appended to the collage's list, so the last item is the one just added.
        return (BubbleTextItem) items().get(items().size() - 1);
    }

    StickerItem addSticker() {
        menu().findViewById(R.id.menu_sticker).performClick();
        ((LinearLayout) menu().findViewById(R.id.ll_stickers)).getChildAt(0).performClick();
        idle();
        return (StickerItem) items().get(items().size() - 1);
    }

    java.util.List<BaseItem> items() {
        return editor.collage_view_editor.getListItem();
    }

    /** Draws the collage as the screen would, which places the items' handles. */
    void draw() {
        View collage = editor.collage_view_editor;
        // The draw places the items' handles, and the bitmap matches the laid-out size of the
        // collage.
        collage.draw(new Canvas(Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger on the collage at (x, y) of the collage, sent to the activity in screen coordinates. */
    void touch(int action, float x, float y) {
        draw();
        int[] at = new int[2];
        // The collage's screen offset is added so that the activity routes the event to the
        // collage as a real finger would.
        editor.collage_view_editor.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        activity.dispatchTouchEvent(event);
        // Each event is recycled once dispatched, and the looper is idled so any posted handling
        // completes.
        event.recycle();
        idle();
    }

    void tap(Rect rect) {
        draw();
        touch(MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY());
        touch(MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY());
    }

    static RectF placed(BaseItem item) {
        // The content bitmap's bounds are mapped through the item's matrix, giving its
        // axis-aligned box in collage coordinates.
        RectF rect = new RectF(0, 0, item.getContentBitmap().getWidth(), item.getContentBitmap().getHeight());
        item.getMatrix().mapRect(rect);
        return rect;
    }

    /** The dialog's button as the screen shows it holds pixels far from its most common colour: its word. */
    static void assertReadable(AlertDialog dialog, int which) {
        // The whole dialog window is drawn, and only the button's rectangle within it is sampled.
        View button = dialog.getButton(which), window = dialog.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = at[0]; x < at[0] + button.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + button.getHeight(); y++) {
                counts.merge(shown.getPixel(x, y), 1, Integer::sum);
            }
        }
        // The most frequent colour in the button is taken to be its background.
        int background = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        int text = 0;
        for (int color : counts.keySet()) {
            // A pixel counts as text when its red, green and blue differences from the background
            // add up to more than 150; black on white, for example, adds up to 765.
            if (Math.abs(Color.red(color) - Color.red(background)) + Math.abs(Color.green(color) - Color.green(background))
                    + Math.abs(Color.blue(color) - Color.blue(background)) > 150) {
                text += counts.get(color);
            }
        }
        // More than 20 such pixels means the button's word is visible against its background.
        assertTrue(text > 20);
    }

    @Test
    public void opensThePickedPhotoFittedToTheScreenUnderTheMenu() throws Exception {
        openPhoto();
        assertEquals(1, editor.arrBitmap.size());
        Bitmap shown = editor.bmGalleryImage;
        // The 600x800 photo is scaled by 1.2 to fill the 720 px width, giving 720x960, and the
        // collage is laid out at the same size.
        assertEquals(720, shown.getWidth());
        assertEquals(960, shown.getHeight());
        assertEquals(Color.RED, quadrant(shown, 0));
        assertEquals(Color.YELLOW, quadrant(shown, 3));
        assertEquals(720, editor.collage_view_editor.getWidth());
        assertEquals(960, editor.collage_view_editor.getHeight());
        assertTrue(editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment) instanceof EditorMenuFragment);
    }

    @Test
    public void anUnreadablePictureIsRefusedAndClosesTheScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bytes that no decoder reads as a picture must give the toast and close the screen.
            out.write("not a picture".getBytes());
        }
        open(file.getPath());
        assertEquals("Picture not supported, try another Picture!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatesLeftAndRight() throws Exception {
        openPhoto();
        click(R.id.editor_rotate_left);
        // Rotating left turns 720x960 into 960x720, so green moves to top left and blue to bottom
        // right.
        Bitmap left = editor.bmGalleryImage;
        assertEquals(960, left.getWidth());
        assertEquals(720, left.getHeight());
        assertEquals(Color.GREEN, quadrant(left, 0));
        assertEquals(Color.BLUE, quadrant(left, 3));
        click(R.id.editor_rotate_right);
        click(R.id.editor_rotate_right);
        // Two rights after one left leave a net single right turn from the original, which puts
        // blue at the top left; history holds the original plus three edits.
        assertEquals(Color.BLUE, quadrant(editor.bmGalleryImage, 0));
        assertEquals(4, editor.arrBitmap.size());
    }

    @Test
    public void flipsHorizontallyAndVertically() throws Exception {
        openPhoto();
        click(R.id.editor_flip_horizontal);
        // The horizontal flip swaps the columns, and the vertical flip after it puts yellow, the
        // old bottom right, at the top left.
        assertEquals(Color.GREEN, quadrant(editor.bmGalleryImage, 0));
        assertEquals(Color.BLUE, quadrant(editor.bmGalleryImage, 3));
        click(R.id.editor_flip_vertical);
        assertEquals(Color.YELLOW, quadrant(editor.bmGalleryImage, 0));
        assertEquals(3, editor.arrBitmap.size());
    }

    @Test
    public void undoShowsThePreviousPictureAgain() throws Exception {
        openPhoto();
        Bitmap original = editor.bmGalleryImage;
        click(R.id.editor_flip_horizontal);
        click(R.id.editor_rotate_left);
        click(R.id.llUndo);
        // Each undo pops one entry, and the second returns the very bitmap object loaded at open,
        // not a copy.
        assertEquals(Color.GREEN, quadrant(editor.bmGalleryImage, 0));
        click(R.id.llUndo);
        assertSame(original, editor.bmGalleryImage);
        assertEquals(1, editor.arrBitmap.size());
    }

    @Test
    public void resetAfterItsDialogReturnsToTheOriginalAndKeepsTheText() throws Exception {
        openPhoto();
        Bitmap original = editor.bmGalleryImage;
        addText("Love");
        click(R.id.editor_rotate_left);
        click(R.id.editor_flip_vertical);
        click(R.id.llReset);
        // Reset acts only after the dialog's OK, then leaves the original alone in history while
        // the text item stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertSame(original, editor.bmGalleryImage);
        assertEquals(1, editor.arrBitmap.size());
        assertEquals("Love", ((BubbleTextItem) items().get(0)).getText());
    }

    @Test
    public void addsATextItemFromTheMenu() throws Exception {
        openPhoto();
        BubbleTextItem text = addText("  Happy anniversary ");
        assertEquals(1, items().size());
        // The text is trimmed, becomes the current item, and lands at least partly inside the
        // 720x960 picture.
        assertEquals("Happy anniversary", text.getText());
        assertSame(text, editor.collage_view_editor.getCurrentItem());
        assertTrue(placed(text).intersect(0, 0, 720, 960));
    }

    @Test
    public void editsTextThroughItsEditHandleAndANewTextStaysNew() throws Exception {
        openPhoto();
        BubbleTextItem text = addText("Love");
        // The edit handle reopens the dialog filled with the current text; confirming changes that
        // same item instead of adding a new one.
        tap(text.editRect);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Love", ((EditText) dialog.findViewById(R.id.edtTextFrame)).getText().toString());
        typeText("Forever");
        assertEquals("Forever", text.getText());
        assertEquals(1, items().size());
        // A text added through the menu afterwards is a second item and leaves the first
        // unchanged.
        addText("Always");
        assertEquals("Forever", text.getText());
        assertEquals(2, items().size());
    }

    @Test
    public void deletesTextWithItsDeleteHandle() throws Exception {
        openPhoto();
        BubbleTextItem text = addText("Love");
        // The delete handle removes the item and clears the current selection.
        tap(text.deleteRect);
        assertTrue(items().isEmpty());
        assertNull(editor.collage_view_editor.getCurrentItem());
    }

    @Test
    public void addsAStickerAndMovesAndResizesIt() throws Exception {
        openPhoto();
        StickerItem sticker = addSticker();
        assertEquals(1, items().size());
        RectF start = placed(sticker);
        // Dragging the body moves the item by exactly the finger's (40, 30), to within half a
        // pixel.
        touch(MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(MotionEvent.ACTION_MOVE, start.centerX() + 40, start.centerY() + 30);
        touch(MotionEvent.ACTION_UP, start.centerX() + 40, start.centerY() + 30);
        RectF moved = placed(sticker);
        assertEquals(start.left + 40, moved.left, 0.5f);
        assertEquals(start.top + 30, moved.top, 0.5f);
        // The draw refreshes sticker.bounds, which is used here as the resize handle.
        draw();
        Rect resize = new Rect(sticker.bounds);
        touch(MotionEvent.ACTION_DOWN, resize.exactCenterX(), resize.exactCenterY());
        touch(MotionEvent.ACTION_MOVE, resize.exactCenterX() + 30, resize.exactCenterY() + 30);
        touch(MotionEvent.ACTION_UP, resize.exactCenterX() + 30, resize.exactCenterY() + 30);
        // Dragging that handle 30 px diagonally widens the sticker by more than 30 px.
        assertTrue(placed(sticker).width() > moved.width() + 30);
    }

    @Test
    public void flipsAndDeletesAStickerWhileTheMenuStays() throws Exception {
        openPhoto();
        StickerItem sticker = addSticker();
        // A tap on an empty corner clears the selection, and tapping the body selects the sticker
        // again.
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        assertNull(editor.collage_view_editor.getCurrentItem());
        tapBody(sticker);
        tapBody(sticker);
        assertSame(sticker, editor.collage_view_editor.getCurrentItem());
        tap(sticker.flipRect);
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        // The flip handle mirrors the sticker, which makes the matrix's x scale negative.
        assertTrue(values[Matrix.MSCALE_X] < 0);
        tap(sticker.deleteRect);
        assertTrue(items().isEmpty());
        assertTrue(editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment) instanceof EditorMenuFragment);
    }

    @Test
    public void savesTheEditedPictureWithItsStickerAsAJpegAndOpensThePreview() throws Exception {
        openPhoto();
        click(R.id.editor_flip_horizontal);
        RectF sticker = placed(addSticker());
        assertEquals(960, editor.collage_view_editor.getHeight());
        // Toggling the sticker strip again must not change the collage's height.
        menu().findViewById(R.id.menu_sticker).performClick();
        idle();
        assertEquals(960, editor.collage_view_editor.getHeight());
        click(R.id.tv_save);
        File saved = new File(Constant.path);
        // The file goes into pathtoSave's folder with a .jpg name, really holds JPEG data, and
        // keeps the 720x960 size.
        assertEquals(new File(Constant.pathtoSave(activity)), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(720, picture.getWidth());
        assertEquals(960, picture.getHeight());
        int pink = picture.getPixel((int) sticker.centerX(), (int) sticker.centerY());
        assertTrue(Color.red(pink) > 190 && Color.green(pink) < 60 && Color.blue(pink) > 60);
        // After the horizontal flip the bottom-right corner lies in the blue quadrant, so it must
        // read as blue in the saved file.
        int corner = picture.getPixel(700, 940);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 40);
        assertTrue(top() instanceof FragmentPreview);
        assertEquals(saved.getPath(), ((FragmentPreview) top()).photoPath);
    }

    @Test
    public void touchingATextOpensItsPanelWhichStylesItOnScreenAndInTheSave() throws Exception {
        openPhoto();
        BubbleTextItem text = addText("Happy anniversary, my love, forever");
        tapBody(text);
        tapBody(text);
        // Tapping the text opens exactly one text panel in the child manager.
        assertEquals(1, editor.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof TextItemEditorFragment).count());
        View panel = menu();
        // Font entry 1 sets Typeface.SERIF, and texture entry 0 sets a BitmapShader on the text
        // paint.
        pick(panel, R.id.ll_text_fonts, 1);
        assertSame(Typeface.SERIF, text.getTextPaint().getTypeface());
        pick(panel, R.id.ll_text_textures, 0);
        assertTrue(text.getTextPaint().getShader() instanceof BitmapShader);
        int height = text.getContentBitmap().getHeight();
        ((SeekBar) panel.findViewById(R.id.sb_text_spacing)).setProgress(40);
        // A spacing progress of 40 makes the text bitmap 40 px taller.
        assertEquals(height + 40, text.getContentBitmap().getHeight());
        // Colour entry 0 removes the texture shader again.
        pick(panel, R.id.ll_text_colors, 0);
        assertNull(text.getTextPaint().getShader());
        RectF at = placed(text);
        assertTrue(at.intersect(0, 0, 720, 960));
        Bitmap screen = Bitmap.createBitmap(editor.collage_view_editor.getWidth(), editor.collage_view_editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.collage_view_editor.draw(new Canvas(screen));
        Bitmap picture = save();
        int white = 0;
        // A pixel counts when it is bright blue on screen and bright green in the saved file at
        // the same spot, meaning the white text appears in both.
        for (int x = (int) at.left; x < at.right; x++) {
            for (int y = (int) at.top; y < at.bottom; y++) {
                white += Color.blue(screen.getPixel(x, y)) > 220 && Color.green(picture.getPixel(x, y)) > 220 ? 1 : 0;
            }
        }
        assertTrue(white > 100);
    }

    @Test
    public void thePanelClosesWithItsText() throws Exception {
        openPhoto();
        BubbleTextItem text = addText("Love");
        tapBody(text);
        Fragment panel = editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
        assertTrue(panel instanceof TextItemEditorFragment);
        // Deleting the text closes its panel: the menu returns, and the panel is detached, so it
        // has no context.
        tap(text.deleteRect);
        assertTrue(items().isEmpty());
        assertTrue(editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment) instanceof EditorMenuFragment);
        assertNull(panel.getContext());
    }

    @Test
    public void aRecreatedScreenHoldsOneEditor() throws Exception {
        openPhoto();
        controller.recreate();
        idle();
        activity = controller.get();
        // After recreate, exactly one editor is present, and it has reloaded the picture at 720 px
        // wide.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentPhotoEditor).count());
        assertEquals(720, ((FragmentPhotoEditor) top()).bmGalleryImage.getWidth());
    }

    @Test
    public void itemsKeepTheirPlaceAndStyleThroughARotation() throws Exception {
        openPhoto();
        // Items are moved through their matrices directly, without touches.
        addSticker().getMatrix().postTranslate(40, 30);
        BubbleTextItem text = addText("Love");
        text.setTextColor(Color.RED);
        text.getMatrix().postTranslate(-20, 50);
        RectF sticker = placed(items().get(0)), at = placed(text);
        // Rotating the picture leaves every item's box and the text colour as they were.
        click(R.id.editor_rotate_left);
        assertEquals(sticker, placed(items().get(0)));
        assertEquals(at, placed(items().get(1)));
        assertEquals(Color.RED, ((BubbleTextItem) items().get(1)).getTextPaint().getColor());
    }

    @Test
    public void theStickerStripMovesTurnsResizesAndFadesTheSelectedSticker() throws Exception {
        openPhoto();
        addText("Love");
        // This click happens while only the text exists, so it is not counted in the sticker's
        // start position.
        menu().findViewById(R.id.sticker_up).performClick();
        StickerItem sticker = addSticker();
        RectF start = placed(sticker);
        for (int control : new int[]{R.id.sticker_right, R.id.sticker_right, R.id.sticker_down, R.id.sticker_left,
                R.id.sticker_down, R.id.sticker_up, R.id.sticker_down}) {
            menu().findViewById(control).performClick();
        }
        // Steps are 5 px each: two right and one left net +5 in x; three down and one up net +10
        // in y.
        assertEquals(start.left + 5, placed(sticker).left, 0.01f);
        assertEquals(start.top + 10, placed(sticker).top, 0.01f);
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        double scale = Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        menu().findViewById(R.id.sticker_rotate_right).performClick();
        menu().findViewById(R.id.sticker_rotate_right).performClick();
        menu().findViewById(R.id.sticker_rotate_left).performClick();
        menu().findViewById(R.id.sticker_enlarge).performClick();
        menu().findViewById(R.id.sticker_enlarge).performClick();
        menu().findViewById(R.id.sticker_shrink).performClick();
        sticker.getMatrix().getValues(values);
        // Two right turns and one left turn leave a net 2 degrees; two enlarges and one shrink
        // multiply the scale by 1.05 × 1.05 × 0.95.
        assertEquals(2, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
        assertEquals(scale * 1.05 * 1.05 * 0.95, Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.001);
        ((SeekBar) menu().findViewById(R.id.sb_sticker_opacity)).setProgress(80);
        // An opacity progress of 80 sets the sticker's alpha to 100.
        assertEquals(100, sticker.getAlpha());
        RectF at = placed(sticker);
        Bitmap picture = save();
        int faded = picture.getPixel((int) at.centerX(), (int) at.centerY());
        // In the saved file, the faded pink is blended with the picture beneath it.
        assertTrue(Color.red(faded) > 200 && Color.blue(faded) > 20 && Color.blue(faded) < 100);
    }

    @Test
    public void lowStorageShowsTheAlertAndSavesNothing() throws Exception {
        openPhoto();
        // The StatFs stats are registered with 100 blocks, 10 of them free and 10 available, and
        // Constant.path is cleared so that any file written would show.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        Constant.path = null;
        click(R.id.tv_save);
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        // The alert is checked for its free-space text and for a readable positive button, while
        // the path stays null and the editor stays on top.
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains(" 2MB free "));
        assertReadable((AlertDialog) alert, DialogInterface.BUTTON_POSITIVE);
        assertNull(Constant.path);
        assertSame(editor, top());
    }

    @Test
    public void leavesTheEditorThroughTheExitDialog() throws Exception {
        openPhoto();
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both exit buttons must be readable; the positive one finishes the activity.
        assertReadable(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertReadable(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromEachToolReturnsToTheEditor() throws Exception {
        openPhoto();
        // Tool thumbnails render with GL, which cannot run here: their tasks go back to threads.
        ShadowPausedAsyncTask.reset();
        int[] tools = {R.id.editor_splash, R.id.editor_blur, R.id.editor_mirror, R.id.editor_filter,
                R.id.editor_adjust, R.id.editor_flare, R.id.editor_overlay, R.id.editor_crop};
        // Each tool opens above the editor, and back returns to that same editor instance without
        // finishing the activity.
        for (int tool : tools) {
            click(tool);
            assertNotSame(editor, top());
            activity.onBackPressed();
            idle();
            assertSame(editor, top());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void historyKeepsTheOriginalAndTheLatestNineteenEdits() throws Exception {
        openPhoto();
        Bitmap original = editor.bmGalleryImage;
        for (int i = 0; i < 25; i++) {
            click(R.id.editor_rotate_right);
        }
        // After 25 rotations, history is capped at MAX_HISTORY_SIZE: the original stays at index
        // 0, the latest edit sits at 19, and older edits are dropped.
        assertEquals(FragmentPhotoEditor.MAX_HISTORY_SIZE, editor.arrBitmap.size());
        assertSame(original, editor.arrBitmap.get(0));
        assertSame(editor.bmGalleryImage, editor.arrBitmap.get(19));
    }

    @Test
    public void undoAndResetLeaveASingleEntryAlone() throws Exception {
        openPhoto();
        Bitmap original = editor.bmGalleryImage;
        Dialog before = ShadowDialog.getLatestDialog();
        // With a single entry, undo changes nothing, and reset opens no dialog, so the latest
        // dialog is still the earlier one.
        click(R.id.llUndo);
        click(R.id.llReset);
        assertSame(original, editor.bmGalleryImage);
        assertEquals(1, editor.arrBitmap.size());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toolResultsAreFittedToTheScreenExceptSplash() throws Exception {
        openPhoto();
        // Tool results are fitted to 720x1280: 2000x1000 is limited by width to 720x360, and
        // 100x400 is limited by height and scaled up to 320x1280.
        editor.onBlurSaved(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(720, editor.bmGalleryImage.getWidth());
        assertEquals(360, editor.bmGalleryImage.getHeight());
        editor.onBlurSaved(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        assertEquals(320, editor.bmGalleryImage.getWidth());
        assertEquals(1280, editor.bmGalleryImage.getHeight());
        Bitmap splash = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A splash result is kept as the same object, without any fitting.
        editor.onImageSaved(splash);
        assertSame(splash, editor.bmGalleryImage);
        // A null result gives the error toast and adds no entry, so history holds the original
        // plus three.
        editor.onBlurSaved(null);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(4, editor.arrBitmap.size());
    }

    @Test
    public void blankTextIsRefusedAndTheDialogStays() throws Exception {
        openPhoto();
        menu().findViewById(R.id.menu_text).performClick();
        idle();
        // Text of only spaces is rejected with a toast; the dialog stays open and no item is
        // added.
        Dialog dialog = typeText("   ");
        assertEquals(activity.getString(R.string.text_cannot_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(items().isEmpty());
    }
}
