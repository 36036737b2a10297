/*
 * Robolectric tests that drive TextAndEmojiActivity through its views and through window-level
 * touches, then check the collage's item list. setUp places a white picture in Constant.bmpEdit
 * before building the activity. It then idles the main looper so the emoji list has view holders
 * to click. Tests that hit an item's edit or delete handle first draw the collage onto a throwaway
 * canvas, then read the handle's rect as it stands after that draw and touch its centre.
 */
package star.weddinganniversary.photoframe.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import star.weddinganniversary.photoframe.Host;
import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BaseItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BubbleTextItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.ItemList;
import star.weddinganniversary.photoframe.photoframe.bubbletext.StickerItem;
import star.weddinganniversary.photoframe.utilslist.Constant;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A screen large enough that a sticker is bigger than its corner handles, as on a phone.
@Config(qualifiers = "w800dp-h1200dp")
public class TextAndEmojiActivityTest {
    private TextAndEmojiActivity activity;
    /**
     * Fetched once in setUp and read after each action, so the assertions rely on it reflecting
     * later additions and removals.
     */
    private ItemList items;

    @Before
    public void setUp() {
        Host.phone();
        // Set before buildActivity, because the activity is built with it in place; the save test
        // expects this 700 px width back from the written JPEG.
        Constant.bmpEdit = Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888);
        // White, so the save test can tell a drawn sticker from the background.
        Constant.bmpEdit.eraseColor(Color.WHITE);
        activity = Robolectric.buildActivity(TextAndEmojiActivity.class).setup().get();
        // Runs posted work so the RecyclerViews are laid out; otherwise
        // findViewHolderForAdapterPosition can return null in the helpers.
        shadowOf(Looper.getMainLooper()).idle();
        items = activity.collageView.getListItem();
    }

    /**
     * Clicks the first emoji, draws once, and returns the newest item, which sits at the end of
     * the list.
     */
    private StickerItem addFirstEmoji() {
        RecyclerView emojis = activity.findViewById(R.id.rvEmoji);
        emojis.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.collageView.draw(new Canvas(Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888)));
        return (StickerItem) items.get(items.size() - 1);
    }

    /** A touch on the collage at (x, y) of its own, sent through the window as a finger would. */
    private void touch(int action, float[] at) {
        // dispatchTouchEvent on the activity takes window coordinates, so the collage's on-screen
        // origin is added; for example, a collage at (0, 120) gets the point (50, 60) sent as (50,
        // 180).
        int[] origin = new int[2];
        activity.collageView.getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, origin[0] + at[0], origin[1] + at[1], 0);
        activity.dispatchTouchEvent(event);
        // Lets any dialog or redraw posted by the touch happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centreOf(BaseItem item) {
        // The middle of the item's unscaled content, for example (48, 48) for a 96 px bitmap,
        // before the item's matrix places it on the collage.
        float[] centre = {item.getContentBitmap().getWidth() / 2f, item.getContentBitmap().getHeight() / 2f};
        // Maps the point in place into collage coordinates, so the result follows every move, turn
        // and scale applied to the item.
        item.getMatrix().mapPoints(centre);
        return centre;
    }

    @Test
    public void blankTextIsRefusedAndTextIsAddedAsABubble() {
        activity.findViewById(R.id.li_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edtTextFrame);

        // Whitespace only: the add is refused with a toast, no item appears and the dialog stays
        // open for another try.
        edit.setText("   ");
        dialog.findViewById(R.id.tvAddTextFrame).performClick();
        assertEquals(activity.getString(R.string.text_cannot_blank), ShadowToast.getTextOfLatestToast());
        assertEquals(0, items.size());
        assertTrue(dialog.isShowing());

        // Surrounding spaces are trimmed from the stored text, as the next assertion checks.
        edit.setText(" Happy anniversary ");
        dialog.findViewById(R.id.tvAddTextFrame).performClick();
        assertEquals(1, items.size());
        assertEquals("Happy anniversary", ((BubbleTextItem) items.get(0)).text);
    }

    @Test
    public void editHandleChangesTheTextOfItsItem() {
        activity.findViewById(R.id.li_text).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtTextFrame)).setText("Happy anniversary");
        add.findViewById(R.id.tvAddTextFrame).performClick();
        BubbleTextItem item = (BubbleTextItem) items.get(0);
        activity.collageView.draw(new Canvas(Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888)));

        // A tap on the edit handle opens a second dialog, different from the add dialog and filled
        // with the item's current text.
        touch(MotionEvent.ACTION_DOWN, new float[]{item.editRect.exactCenterX(), item.editRect.exactCenterY()});
        Dialog edit = ShadowDialog.getLatestDialog();
        assertNotSame(add, edit);
        EditText text = edit.findViewById(R.id.edtTextFrame);
        assertEquals("Happy anniversary", text.getText().toString());
        text.setText(" Forever ");
        edit.findViewById(R.id.tvAddTextFrame).performClick();
        // Editing changes the same item object rather than adding a new one, so the list still
        // holds one entry.
        assertEquals(1, items.size());
        assertEquals("Forever", item.text);
    }

    @Test
    public void emojiBecomesASticker() {
        StickerItem sticker = addFirstEmoji();
        assertEquals(1, items.size());
        assertEquals(96, sticker.getContentBitmap().getWidth());
    }

    @Test
    public void stickerFollowsADragAndIsDeletedFromItsCorner() {
        StickerItem sticker = addFirstEmoji();
        float[] start = centreOf(sticker);
        touch(MotionEvent.ACTION_DOWN, start);
        touch(MotionEvent.ACTION_MOVE, new float[]{start[0] + 40, start[1] + 30});
        touch(MotionEvent.ACTION_UP, new float[]{start[0] + 40, start[1] + 30});
        float[] moved = centreOf(sticker);
        // Each axis may differ by half a pixel, allowing for rounding in the matrix mapping.
        assertEquals(start[0] + 40, moved[0], 0.5f);
        assertEquals(start[1] + 30, moved[1], 0.5f);

        // Redrawn after the move, so deleteRect is read at the sticker's new place.
        activity.collageView.draw(new Canvas(Bitmap.createBitmap(700, 1000, Bitmap.Config.ARGB_8888)));
        touch(MotionEvent.ACTION_DOWN, new float[]{sticker.deleteRect.exactCenterX(), sticker.deleteRect.exactCenterY()});
        assertEquals(0, items.size());
    }

    @Test
    public void saveWritesThePictureWithItsStickersIntoTheAlbum() throws Exception {
        StickerItem sticker = addFirstEmoji();
        // Captured before saving, while the matrix gives the sticker's place on the 700 by 1000
        // picture.
        float[] centre = centreOf(sticker);
        activity.findViewById(R.id.ivsave).performClick();

        // Constant.path names the file the save just wrote; it must sit directly in the album
        // folder that pathtoSave gives.
        File saved = new File(Constant.path);
        assertEquals(new File(Constant.pathtoSave(activity)), saved.getParentFile());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Constant.path));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(700, picture.getWidth());
        int emoji = picture.getPixel((int) centre[0], (int) centre[1]);
        // The pixel at the sticker's centre must be strongly red with little blue, showing the
        // sticker was drawn into the saved picture.
        assertTrue(Color.red(emoji) > 230 && Color.blue(emoji) < 40);
        // ORing with 0x0F0F0F sets the low four bits of each channel, so JPEG noise near white
        // still matches; for example 0xFFF8F9FA becomes 0xFFFFFFFF.
        assertEquals(Color.WHITE, picture.getPixel(2, 2) | 0x0F0F0F);
    }

    @Test
    public void resetTranslationKeepsTheStickersScaleAndTurn() {
        StickerItem sticker = addFirstEmoji();
        sticker.rotate(30);
        float[] before = new float[9], after = new float[9];
        sticker.getMatrix().getValues(before);
        sticker.resetTranslation(0);
        sticker.getMatrix().getValues(after);
        // Only the translation is cleared in the expected values: after resetTranslation(0), the
        // scale and rotation entries must be unchanged and the translation must be zero.
        before[Matrix.MTRANS_X] = before[Matrix.MTRANS_Y] = 0;
        assertArrayEquals(before, after, 0.001f);
    }

    @Test
    public void alignToCenterCentresTheTextAtTheTargetKeepingItsTurn() {
        // Built directly on the collage view and never added to the list, so only its own matrix
        // is checked.
        BubbleTextItem text = new BubbleTextItem(activity.collageView);
        text.setText("Love");
        text.rotate(30);
        float[] before = new float[9], after = new float[9];
        text.getMatrix().getValues(before);
        text.alignToCenter(300);
        text.getMatrix().getValues(after);
        // Only MSKEW_Y is compared, which carries the sine of the turn times the scale, so a
        // changed turn or scale would show here.
        assertEquals(before[Matrix.MSKEW_Y], after[Matrix.MSKEW_Y], 0.001f);
        float[] centre = centreOf(text);
        // The centre lands at half the collage's width horizontally and at the given 300
        // vertically.
        assertEquals(activity.collageView.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(300, centre[1], 0.5f);
    }
}
