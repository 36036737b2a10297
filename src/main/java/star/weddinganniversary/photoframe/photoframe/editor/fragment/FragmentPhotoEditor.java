/*
 * Hosts the photo editing screen: it loads one image, keeps an undo history of edited bitmaps with
 * the original at index 0, and lays sticker and text items over the photo in a CollageView. Tool
 * buttons open tool fragments through PhotoEditActivity, and each tool's callback sends its result
 * to applyEditedBitmap or setBitmapWithHistory, which push it to history, show it and recentre the
 * collage. Rotation, crop, the two-argument onResult, undo and reset then remove every overlay
 * item and add it back, while two flags make item callbacks be ignored. Item panels live in a
 * child back stack with the menu fragment at its root. Saving draws the base bitmap and all items
 * at bitmap scale into a new bitmap and writes it as a JPEG before opening the preview.
 */
package star.weddinganniversary.photoframe.photoframe.editor.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.effects.gpufilter.FragmentFilter;
import star.weddinganniversary.photoframe.photoframe.core.editor.common.dialog.CustomProgressDialog;
import star.weddinganniversary.photoframe.photoframe.util.StorageUtils;
import star.weddinganniversary.photoframe.photoframe.editor.BaseFragment;
import star.weddinganniversary.photoframe.photoframe.model.BitmapTransform;
import star.weddinganniversary.photoframe.photoframe.task.SaveBitmapTask;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentAdjust;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentBlur;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentCrop;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentFlare;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentMirror;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentOverlay;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentPreview;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentSplashPhoto;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;
import star.weddinganniversary.photoframe.photoframe.photoutil.DialogHelper;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader2;
import star.weddinganniversary.photoframe.photoframe.photoutil.KeyboardControl;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BaseItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BubbleTextItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.StickerItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.ItemList;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.utilslist.Constant;

/**
 * Each tool fragment opened in onClick gets this fragment as its listener, and stickers and text
 * items report drags, edits, deletes and outside touches here through BaseItem.ItemListener.
 */
public class FragmentPhotoEditor extends BaseFragment implements View.OnClickListener,
        FragmentSplashPhoto.SaveCallback,
        FragmentBlur.OnBlurSavedListener,
        FragmentMirror.MirrorCallback,
        FragmentFilter.FilterSaveCallback,
        FragmentFlare.FlareListener,
        FragmentCrop.OnCropDoneListener,
        FragmentOverlay.OverlayListener,
        FragmentAdjust.AdjustResultListener,
        BaseItem.ItemListener,
        SaveBitmapTask.SaveListener {

    /**
     * Counts the loaded original too, so at most 19 edits can be undone; pushHistory keeps the
     * size at 20 by dropping index 1.
     */
    public static final int MAX_HISTORY_SIZE = 20;
    public static final String KEY_BUNDLE="KEY_BUNDLE";

    /**
     * The composite of photo and items, rendered in the save branch of onClick right before
     * saveAndGo starts; savePhoto compresses this bitmap, not bmGalleryImage.
     */
    Bitmap bitmapPhoto;
    /**
     * The bitmap on screen and the one handed to every tool; after the load, pushHistory, undo and
     * reset it is the last entry of arrBitmap.
     */
    public Bitmap bmGalleryImage;
    public CollageView collage_view_editor;
    public FrameLayout container_editor;
    public EditText edtTextFrame;
    public DisplayMetrics screenMetrics;
    /**
     * Rebuilt on each rotation around the current bitmap's centre; only rotateLeft and rotateRight
     * use it.
     */
    public Matrix rotationMatrix;
    public ImageView img_photo;
    public ProgressDialog progressDialog;
    /**
     * Result of savePhoto; an empty string marks a failed save.
     */
    public String savePath;
    private static final String TAG = "FragPhotoEdit";
    public final int DEFAULT_TEXT_COLOR = -443060;
    public String strUrlImage = "";
    /**
     * Edit history, oldest first: index 0 is the loaded photo and the last entry is the current
     * bitmap. Undo and reset recycle each entry they remove, so a removed bitmap must not be shown
     * again.
     */
    public ArrayList<Bitmap> arrBitmap = new ArrayList<>();
    /**
     * Set by restoreItems while items are re-added, as isExtractingItems is set by extractItems
     * while they are removed; onEdit, onDelete, onOutsideTouch and onDragStateChanged ignore any
     * callback that comes in while either is true.
     */
    public boolean isRestoringItems = false;
    public boolean isExtractingItems = false;
    /**
     * The text item the dialog is editing; null makes onTextConfirmed create a new BubbleTextItem
     * instead.
     */
    public BubbleTextItem editingTextItem = null;
    LinearLayout llReset, llUndo;

    /**
     * doInBackground returns at once, so the save itself runs in onPostExecute on the main thread;
     * bitmapPhoto must already be rendered when the task is executed.
     */
    class saveAndGo extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            // The options menu is invalidated before and again after the save.
            fragmentactivity.invalidateOptionsMenu();
        }

        @Override
        public void onPostExecute(String str) {
            savePath = savePhoto();
            fragmentactivity.invalidateOptionsMenu();
            // savePhoto returns "" on any caught failure, so the editor stays open and only a
            // toast is shown.
            if (savePath.equals("")) {
                Toast.makeText(fragmentactivity, "Couldn't save photo, Try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the preview opens on Constant.path, which savePhoto set to the same file,
            // then the editor closes and an interstitial is shown.
            Toast.makeText(fragmentactivity, getString(R.string.save_photo_success) + " " + Constant.path, Toast.LENGTH_SHORT).show();
            ((PhotoEditActivity) fragmentactivity).addFragmentAllowingStateLoss(FragmentPreview.newInstance(Constant.path));
            ((PhotoEditActivity) fragmentactivity).onCloseEditor();
            ((PhotoEditActivity) fragmentactivity).showInterstitial();
        }

        @Override
        public String doInBackground(Void... params) {
            return "";
        }
    }

    /**
     * Loads strUrlImage off the main thread and seeds the history with the result.
     */
    public class PhotoLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            Log.d("Enter..Slect Item...","SelectStickerFragment..2*.."+strUrlImage );
            // The screen width and height from screenMetrics are passed as the load bounds;
            // initViews fills screenMetrics before it starts this task.
            BitmapLoader2 loader = new BitmapLoader2(fragmentactivity);
            return loader.loadBitmap(strUrlImage, screenMetrics.widthPixels, screenMetrics.heightPixels);
        }

        @Override
        public void onPreExecute() {
            // progressDialog is created in initViews before the task starts, so it is set by the
            // time this runs.
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            bmGalleryImage = bitmap;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed load finishes the whole activity rather than leaving an empty editor.
            if (bmGalleryImage == null) {
                Toast.makeText(fragmentactivity, "Picture not supported, try another Picture!", Toast.LENGTH_LONG).show();
                fragmentactivity.finish();
            } else {
                // This first entry becomes index 0, the original that reset returns to and that
                // undo never removes.
                arrBitmap.add(bmGalleryImage);
                showLoadedBitmap();
            }
            updateButtonColors();
        }
    }

    /**
     * Does nothing until both the bitmap and the image view exist.
     */
    public void showLoadedBitmap() {
        if (bmGalleryImage != null && img_photo != null) {
            img_photo.setImageBitmap(bmGalleryImage);
            postCollageLayout();
        }
    }

    // Ratio between the edited bitmap width and the on-screen collage width.
    private float getCollageScale() {
        // For example a bitmap 1080 wide shown in a collage 540 wide gives 2, so each item's
        // screen matrix is doubled when drawn onto the bitmap.
        return ((float) bmGalleryImage.getWidth()) / ((float) collage_view_editor.getWidth());
    }

    /**
     * Stores the image location under KEY_BUNDLE; onCreate reads it back into strUrlImage.
     */
    public static FragmentPhotoEditor newInstance(String urlImage) {
        FragmentPhotoEditor fragmentPhotoEditor = new FragmentPhotoEditor();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE, urlImage);
        fragmentPhotoEditor.setArguments(bundle);
        return fragmentPhotoEditor;
    }

    private void flipHorizontal() {
        Matrix matrix = new Matrix();
        // Scaling y by -1 and then rotating 180 degrees about the centre nets a scale of -1 on x
        // only, a left-right mirror. Pivots use integer halves, so 1080 by 1920 gives (540, 960).
        matrix.postScale(1.0f, -1.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        matrix.postRotate(180.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        setBitmapWithHistory(Bitmap.createBitmap(bmGalleryImage, 0, 0, bmGalleryImage.getWidth(), bmGalleryImage.getHeight(), matrix, true));
    }

    private void flipVertical() {
        Matrix matrix = new Matrix();
        // Scaling x by -1 and then rotating 180 degrees nets a scale of -1 on y only, an
        // upside-down mirror. Overlay items are not extracted and restored here.
        matrix.postScale(-1.0f, 1.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        matrix.postRotate(180.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        setBitmapWithHistory(Bitmap.createBitmap(bmGalleryImage, 0, 0, bmGalleryImage.getWidth(), bmGalleryImage.getHeight(), matrix, true));
    }

    /**
     * Recycles every history bitmap and then drops the list; only onDestroyView calls it.
     */
    private void recycleHistory() {
        if (arrBitmap.size() > 0) {
            for (int i = 0; i < arrBitmap.size(); i++) {
                arrBitmap.get(i).recycle();
            }
            arrBitmap.clear();
            arrBitmap = null;
        }
    }

    // Closes the item panels above the menu, whose item may be gone or replaced.
    private void refreshChildFragments() {
        // Each pop is by class name and inclusive, so it removes that panel and anything above it
        // while the menu stays.
        for (Fragment next : getChildFragmentManager().getFragments()) {
            if (!(next instanceof EditorMenuFragment)) {
                popChildFragment(next);
            }
        }
    }

    private void showResetDialog() {
        // With only the original in history there is nothing to reset, so no dialog appears.
        if (arrBitmap.size() != 1) {
            final Dialog dialog = new Dialog(fragmentactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reset_photo);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            ((TextView) dialog.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset runs only from the OK button; cancel just dismisses.
                    onResetConfirmed(dialog, view);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }
    }

    private void rotateLeft() {
        this.rotationMatrix = new Matrix();
        // -90 degrees about the centre; createBitmap sizes the result to the rotated bounds, so
        // 1080 by 1920 becomes 1920 by 1080.
        this.rotationMatrix.postRotate(-90.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        setBitmapWithHistory(Bitmap.createBitmap(bmGalleryImage, 0, 0, bmGalleryImage.getWidth(), bmGalleryImage.getHeight(), rotationMatrix, true));

        // Every item is removed and added back over the new bitmap; each keeps its own matrix, so
        // its screen position is unchanged.
        ArrayList<BitmapTransform> stickers = new ArrayList<>();
        ArrayList<BubbleTextItem> textItems = new ArrayList<>();
        extractItems(stickers, textItems);
        restoreItems(stickers, textItems);
    }

    private void rotateRight() {
        rotationMatrix = new Matrix();
        // +90 degrees about the centre, then the same remove-and-restore pass as rotateLeft.
        rotationMatrix.postRotate(90.0f, (float) (bmGalleryImage.getWidth() / 2), (float) (bmGalleryImage.getHeight() / 2));
        setBitmapWithHistory(Bitmap.createBitmap(bmGalleryImage, 0, 0, bmGalleryImage.getWidth(), bmGalleryImage.getHeight(), rotationMatrix, true));
        ArrayList<BitmapTransform> stickers = new ArrayList<>();
        ArrayList<BubbleTextItem> textItems = new ArrayList<>();
        extractItems(stickers, textItems);
        restoreItems(stickers, textItems);
    }

    private void postCollageLayout() {
        // Posting defers centring until the container has handled the layout pass that follows the
        // new bitmap.
        container_editor.post(new Runnable() {
            @Override
            public void run() {
                centerCollageView();
            }
        });
    }

    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((PhotoEditActivity) fragmentactivity).popEditorFragment();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            // If building or showing the dialog throws, the editor is popped right away, as if Yes
            // had been chosen.
            builder.create().show();
        } catch (Exception e) {
            ((PhotoEditActivity) fragmentactivity).popEditorFragment();
        }
    }

    // Pops the open child panel; the menu, the root of the child stack, stays.
    private void closeChildFragment() {
        // The child container holds the menu or the panel on top of it.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
        if (fragment != null && !(fragment instanceof EditorMenuFragment)) {
            popChildFragment(fragment);
        }
    }

    private void updateCollageView() {
        try {
            // A NullPointerException from refresh is logged and otherwise ignored.
            collage_view_editor.refresh();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void undoEdit() {
        // For example [original, e1, e2] recycles e2 and shows e1; with only [original] nothing
        // happens.
        int size = arrBitmap.size();
        if (size != 1) {
            int top = size - 1;
            arrBitmap.get(top).recycle();
            arrBitmap.remove(top);
            bmGalleryImage = arrBitmap.get(arrBitmap.size() - 1);
            img_photo.setImageBitmap(bmGalleryImage);
            postCollageLayout();
            updateButtonColors();
            ArrayList<BitmapTransform> stickers = new ArrayList<>();
            ArrayList<BubbleTextItem> textItems = new ArrayList<>();
            extractItems(stickers, textItems);
            restoreItems(stickers, textItems);
            // Open item panels are closed, since their item was removed and replaced by the pass
            // above.
            refreshChildFragments();
        }
    }

    public void updateButtonColors() {
        if (arrBitmap.size() == 1) {
            ContextCompat.getColor(fragmentactivity, R.color.colorButtonNormal);
        } else {
            ContextCompat.getColor(fragmentactivity, R.color.colorBlack);
        }
    }

    // Keeps the original bitmap at index 0 and drops the oldest edit once the history is full.
    private void pushHistory(Bitmap bitmap) {
        // Index 1 is the oldest edit, so index 0, the loaded original, survives. With 20 entries
        // this recycles index 1 and appends, leaving 20.
        if (arrBitmap.size() == MAX_HISTORY_SIZE) {
            arrBitmap.get(1).recycle();
            arrBitmap.remove(1);
        }
        arrBitmap.add(bitmap);
        updateButtonColors();
    }

    private void applyEditedBitmap(Bitmap bitmap) {
        // A null result leaves history and the shown bitmap as they were and only shows the error
        // string.
        if (bitmap == null) {
            Toast.makeText(fragmentactivity, fragmentactivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is refitted to the screen before it enters history, so the tool's output size
        // does not carry into the stored entry.
        Bitmap scaled = scaleToScreen(bitmap);
        pushHistory(scaled);
        bmGalleryImage = scaled;
        img_photo.setImageBitmap(scaled);
        postCollageLayout();
    }

    /**
     * Used by flips and rotations, whose results go into history at the size createBitmap gives,
     * without scaleToScreen.
     */
    private void setBitmapWithHistory(Bitmap bitmap) {
        pushHistory(bitmap);
        bmGalleryImage = bitmap;
        img_photo.setImageBitmap(bitmap);
        postCollageLayout();
    }

    private Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        fragmentactivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float width = bitmap.getWidth();
        int screenWidth = displayMetrics.widthPixels;
        // Compares the bitmap's width and height ratios against the screen and fits the limiting
        // side. On a 1080 by 1920 screen a 2000 by 1000 bitmap gives 1.85 > 0.52 and becomes 1080
        // by 540; a 1000 by 3000 one gives 0.93 < 1.56 and becomes 640 by 1920. Smaller bitmaps
        // are scaled up the same way, and integer division floors the computed side.
        if (width / ((float) screenWidth) > ((float) bitmap.getHeight()) / ((float) displayMetrics.heightPixels)) {
            return Bitmap.createScaledBitmap(bitmap, displayMetrics.widthPixels, (bitmap.getHeight() * screenWidth) / bitmap.getWidth(), false);
        }
        return Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * displayMetrics.heightPixels) / bitmap.getHeight(), displayMetrics.heightPixels, false);
    }

    // Shows the alpha on the menu's opacity slider, once a panel being closed is gone.
    private void applyItemAlpha(int alpha) {
        // Without this, findFragmentById could still return the panel whose pop from
        // closeChildFragment is only queued, and the menu slider would not get the alpha.
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
        if (fragment instanceof EditorMenuFragment) {
            ((EditorMenuFragment) fragment).showOpacity(alpha);
        }
    }

    public void rotateItemCounterClockwiseFine() {
        // Each sticker method here acts on the collage's current item, does nothing when there is
        // none, and invalidates the collage to redraw it.
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Each call turns the sticker by -2 degrees; rotateItemClockwiseFine uses +2.
            stickerItem.rotate(-2.0f);
            collage_view_editor.invalidate();
        }
    }

    public void moveItemLeft() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Each call nudges the sticker by -5 on x; the first argument is passed to
            // moveWithBounds as given.
            stickerItem.moveWithBounds(3, -5.0f, 0.0f);
            collage_view_editor.invalidate();
        }
    }

    public void shrinkItem() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Scales by 0.95 per call; a shrink followed by an enlarge gives 0.95 × 1.05 = 0.9975,
            // so the two do not cancel exactly.
            stickerItem.scaleBy(0.95f);
            collage_view_editor.invalidate();
        }
    }

    public void rotateItemClockwiseFine() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            stickerItem.rotate(2.0f);
            collage_view_editor.invalidate();
        }
    }

    public void enlargeItem() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            stickerItem.scaleBy(1.05f);
            collage_view_editor.invalidate();
        }
    }

    public void adjustItemOpacity() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Shows the current sticker's alpha on the menu's opacity slider through
            // applyItemAlpha.
            applyItemAlpha(stickerItem.getAlpha());
        }
    }

    @Override
    public void onDestroyView() {
        // The current bitmap is recycled first, then every history entry, and the image view is
        // cleared before the view goes away.
        if (bmGalleryImage != null) {
            bmGalleryImage.recycle();
            bmGalleryImage = null;
        }
        recycleHistory();
        img_photo.setImageBitmap(null);
        img_photo = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (edtTextFrame != null) {
            // edtTextFrame is set only once a text dialog has been opened; the keyboard is hidden
            // on pause in that case.
            KeyboardControl.hideKeyboard(fragmentactivity, edtTextFrame);
        }
        super.onPause();
    }

    @Override
    public void onResult(Bitmap bitmap) {
        // Single-argument tool results take the same scaled path as most tools, without an item
        // pass.
        applyEditedBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        // Each tool button opens a fragment in the activity with the current bitmap and this
        // fragment as listener; the result comes back through the matching callback.
        switch (view.getId()) {
            case R.id.editor_adjust:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentAdjust.newInstance(bmGalleryImage).setResultListener(this));
                return;
            case R.id.editor_blur:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentBlur.newInstance(bmGalleryImage).setOnSavedListener(this));
                return;
            case R.id.editor_crop:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentCrop.newInstance(bmGalleryImage).setOnDoneListener(this));
                return;
            case R.id.editor_filter:
                ((PhotoEditActivity) fragmentactivity).addFragmentAllowingStateLoss(FragmentFilter.create(bmGalleryImage, this));
                // Both static indices of FragmentFilter are zeroed each time the filter tool is
                // opened.
                FragmentFilter.lastFilterIndex = 0;
                FragmentFilter.lastChildIndex = 0;
                return;
            case R.id.editor_flare:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentFlare.newInstance(bmGalleryImage).setListener(this));
                return;
            case R.id.editor_flip_horizontal:
                flipHorizontal();
                return;
            case R.id.editor_flip_vertical:
                flipVertical();
                return;
            case R.id.editor_mirror:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentMirror.newInstance(bmGalleryImage).setCallback(this));
                return;
            case R.id.editor_overlay:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentOverlay.newInstance(bmGalleryImage).setListener(this));
                return;
            case R.id.editor_rotate_left:
                rotateLeft();
                return;
            case R.id.editor_rotate_right:
                rotateRight();
                return;
            case R.id.editor_splash:
                ((PhotoEditActivity) fragmentactivity)
                        .addFragmentAllowingStateLoss(FragmentSplashPhoto.newInstance(bmGalleryImage).setSaveCallback(this));
                return;
            default:
                // Ids not in the tool list fall through to this second switch for back, reset,
                // undo and save.
                switch (view.getId()) {
                    case R.id.img_back:
                        fragmentactivity.onBackPressed();
                        return;
                    case R.id.llReset:
                        showResetDialog();
                        return;
                    case R.id.llUndo:
                        undoEdit();
                        return;
                    case R.id.tv_save:
                        String lowStorageMessage = getResources().getString(R.string.no_space_left_on_device1) + "2MB"+ getResources().getString(R.string.no_space_left_on_device2);
                        // Low storage stops the save with an alert before anything is rendered.
                        if (StorageUtils.isLowStorage()) {
                            DialogHelper.showAlert(fragmentactivity, lowStorageMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            return;
                        }
                        // Order matters: panels close and the collage refreshes before rendering,
                        // and bitmapPhoto is set before saveAndGo reads it through savePhoto.
                        refreshChildFragments();
                        updateCollageView();
                        bitmapPhoto = renderCollageToBitmap();
                        new saveAndGo().execute(new Void[0]);
                        return;
                    default:
                        return;
                }
        }
    }

    private Bitmap renderCollageToBitmap() {
        ItemList listItem = collage_view_editor.getListItem();
        TextPaint textPaint = new TextPaint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The output has the current bitmap's size, not the screen's, in ARGB_8888.
        Bitmap rendered = Bitmap.createBitmap(bmGalleryImage.getWidth(), bmGalleryImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rendered);
        // Clears no flags and adds FILTER_BITMAP_FLAG, so scaled item bitmaps are drawn with
        // filtering.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // The base is drawn first and items follow in list order, so later items cover earlier
        // ones.
        canvas.drawBitmap(bmGalleryImage, 0.0f, 0.0f, paint);
        for (int i = 0; i < listItem.size(); i++) {
            BaseItem baseItem = listItem.get(i);
            if (baseItem instanceof StickerItem) {
                // The shared paint keeps each sticker's alpha, so every sticker sets its own
                // before it is drawn.
                paint.setAlpha(((StickerItem) baseItem).getAlpha());
                // Each item matrix is mapped from collage pixels to bitmap pixels with the ratio
                // from getCollageScale.
                canvas.drawBitmap(baseItem.getContentBitmap(), scaleMatrixAroundCenter(baseItem.getMatrix(), getCollageScale()), paint);
            } else if (baseItem instanceof BubbleTextItem) {
                BubbleTextItem textItem = (BubbleTextItem) baseItem;
                // Text items are drawn as their content bitmap with a TextPaint that copies the
                // item's colour, typeface and shader.
                textPaint.setColor(textItem.getTextPaint().getColor());
                textPaint.setTypeface(textItem.getTextPaint().getTypeface());
                textPaint.setShader(textItem.getTextPaint().getShader());
                canvas.drawBitmap(baseItem.getContentBitmap(), scaleMatrixAroundCenter(baseItem.getMatrix(), getCollageScale()), textPaint);
            }
        }
        return rendered;
    }

    /**
     * Returns the absolute path of the written JPEG, or "" when any step throws; inner failures
     * are logged and the outer catch is silent.
     */
    public String savePhoto() {
        String path = "";
        try {
            File folder = new File(Constant.pathtoSave(fragmentactivity));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // The name is the yyyyMMdd stamp followed by epoch milliseconds, so saves made in
            // different milliseconds get different files.
            String fileName = date + System.currentTimeMillis() + ".jpg";
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 100 JPEG bytes are built in memory first and then written to the file in
                // a single write.
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                File photoFile = new File(folder.getAbsolutePath() + File.separator + fileName);
                photoFile.createNewFile();
                try (FileOutputStream fileOutputStream = new FileOutputStream(photoFile)) {
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    fileOutputStream.flush();
                }
                path = folder.getAbsolutePath() + File.separator + fileName;
                // Constant.path is set only after the write succeeds, and saveAndGo shows and
                // previews that path.
                Constant.path = path;
                // A media scan broadcast announces the new file; below Android Q the file is also
                // inserted into MediaStore directly.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                fragmentactivity.sendBroadcast(intent);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        addImageGallery(path);
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            } catch (Exception e2) {
                Log.i("Photos to Collage", e2.getMessage());
            }
        } catch (Exception e3) {
        }
        return path;
    }


    private void addImageGallery(String path) {
        ContentValues contentValues = new ContentValues();
        // The raw columns "_data" and "mime_type" carry the file path and the JPEG type.
        contentValues.put("_data", path);
        contentValues.put("mime_type", "image/jpeg");
        fragmentactivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    @Override
    public void onSaved(String savedPath) {
        ((PhotoEditActivity) fragmentactivity).addFragmentAllowingStateLoss(FragmentPreview.newInstanceWithItems(savedPath, null));
        ((PhotoEditActivity) fragmentactivity).onCloseEditor();
    }

    @Override
    public void onEdit(BaseItem item) {
        // Edit requests during the item pass, or with a null item, are ignored.
        if (!isExtractingItems && !isRestoringItems && item != null) {
            showTextEditDialog(item);
        }
    }

    @Override
    public void onDelete(BaseItem item) {
        if (!isExtractingItems && !isRestoringItems) {
            // Deleting an item closes the item panels above the menu.
            refreshChildFragments();
        }
    }

    @Override
    public void onDrag(BaseItem item) {
    }

    @Override
    public void onDragEnd(BaseItem item) {
    }

    /**
     * Pops this editor from the activity without the exit dialog.
     */
    public void onEditorClosed() {
        ((PhotoEditActivity) fragmentactivity).popEditorFragment();
    }

    public void moveItemDown() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Each call nudges the sticker by +5 on y; the first argument is passed to
            // moveWithBounds as given.
            stickerItem.moveWithBounds(2, 0.0f, 5.0f);
            collage_view_editor.invalidate();
        }
    }

    public void moveItemRight() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Each call nudges the sticker by +5 on x.
            stickerItem.moveWithBounds(4, 5.0f, 0.0f);
            collage_view_editor.invalidate();
        }
    }

    public void centerCollageView() {
        // The collage wraps its content centred in the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        collage_view_editor.setLayoutParams(layoutParams);
        collage_view_editor.invalidate();
    }

    public void moveItemUp() {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Each call nudges the sticker by -5 on y.
            stickerItem.moveWithBounds(1, 0.0f, -5.0f);
            collage_view_editor.invalidate();
        }
    }

    public void onExitRequested() {
        // The exit dialog shows only when the menu is on top of the child container; with a panel
        // open the request is ignored here.
        if (getChildFragmentManager().findFragmentById(R.id.myEditorFragment) instanceof
                EditorMenuFragment) {
            showExitDialog();
        }
    }

    /**
     * Panels are added over the menu, not replacing it, under their class name so popChildFragment
     * can find the entry.
     */
    private void addChildFragment(Fragment fragment) {
        String name = fragment.getClass().getName();
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        beginTransaction.add(R.id.myEditorFragment, fragment);
        beginTransaction.addToBackStack(name);
        beginTransaction.commitAllowingStateLoss();
    }

    private void initViews(View view) {
        // The dialog and metrics are set first because PhotoLoaderTask, started at the end, uses
        // both.
        progressDialog = CustomProgressDialog.create(fragmentactivity, fragmentactivity.getString(R.string.Please));
        screenMetrics = new DisplayMetrics();
        fragmentactivity.getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.editor_splash).setOnClickListener(this);
        view.findViewById(R.id.editor_blur).setOnClickListener(this);
        view.findViewById(R.id.editor_mirror).setOnClickListener(this);
        view.findViewById(R.id.editor_filter).setOnClickListener(this);
        view.findViewById(R.id.editor_adjust).setOnClickListener(this);
        view.findViewById(R.id.editor_flare).setOnClickListener(this);
        view.findViewById(R.id.editor_overlay).setOnClickListener(this);
        view.findViewById(R.id.editor_crop).setOnClickListener(this);
        view.findViewById(R.id.editor_flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.editor_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.editor_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.editor_rotate_left).setOnClickListener(this);
        llUndo = (LinearLayout) view.findViewById(R.id.llUndo);
        llUndo.setOnClickListener(this);
        llReset = (LinearLayout) view.findViewById(R.id.llReset);
        llReset.setOnClickListener(this);
        container_editor = view.findViewById(R.id.container_editor);
        collage_view_editor =  view.findViewById(R.id.collage_view_editor);
        img_photo = (ImageView) view.findViewById(R.id.img_photo);
        // The menu goes into the child container first and takes the lowest back stack entry;
        // panels are stacked above it.
        replaceChildFragment(new EditorMenuFragment());
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it behind other
        // AsyncTasks on the serial executor.
        new FragmentPhotoEditor.PhotoLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Enter..Slect Item...","SelectStickerFragment..0.." );
        if(requireArguments()!=null){
            Log.d("Enter..Slect Item...","SelectStickerFragment..1.." );
            // Bundle.getString gives null when the key is absent.
            strUrlImage= requireArguments().getString(KEY_BUNDLE);
            Log.d("Enter..Slect Item...","SelectStickerFragment..1*.."+strUrlImage );
        }
    }

    @Override
    public void onOverlayApplied(Bitmap bitmap) {
        applyEditedBitmap(bitmap);
    }

    @Override
    public void onBitmapSaved(Bitmap bitmap) {
        applyEditedBitmap(bitmap);
    }

    @Override
    public void onImageSaved(Bitmap bitmap) {
        // Like applyEditedBitmap, but the bitmap goes into history at its own size, without
        // scaleToScreen.
        if (bitmap == null) {
            Toast.makeText(fragmentactivity, fragmentactivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        pushHistory(bitmap);
        bmGalleryImage = bitmap;
        img_photo.setImageBitmap(bitmap);
        postCollageLayout();
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        // After the cropped bitmap is applied, items are removed and re-added over it; a null
        // result leaves the bitmap as it was, but the item pass still runs.
        applyEditedBitmap(bitmap);
        ArrayList<BitmapTransform> stickers = new ArrayList<>();
        ArrayList<BubbleTextItem> textItems = new ArrayList<>();
        extractItems(stickers, textItems);
        restoreItems(stickers, textItems);
    }

    @Override
    public void onBlurSaved(Bitmap bitmap) {
        applyEditedBitmap(bitmap);
    }

    private void showTextEditDialog(BaseItem item) {
        // Item panels close before the dialog opens.
        refreshChildFragments();
        if (item != null) {
            try {
                // A non-text item makes this cast throw; the catch logs it, clears editingTextItem
                // and no dialog is shown.
                editingTextItem = (BubbleTextItem) item;
                final Dialog dialog = new Dialog(fragmentactivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_text);
                // Not cancelable: only the cancel and add buttons close the dialog.
                dialog.setCancelable(false);
                edtTextFrame = (EditText) dialog.findViewById(R.id.edtTextFrame);
                // The dialog opens with the item's current text.
                edtTextFrame.setText(editingTextItem.getText());
                TextView tvCancleTextFrame = (TextView) dialog.findViewById(R.id.tvCancleTextFrame);
                TextView tvAddTextFrame = (TextView) dialog.findViewById(R.id.tvAddTextFrame);
                // IME_ACTION_DONE when editing; the new-text branch below uses IME_ACTION_NONE.
                edtTextFrame.setImeOptions(EditorInfo.IME_ACTION_DONE);
                tvCancleTextFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTextCancelled(dialog, view);
                    }
                });
                tvAddTextFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTextConfirmed(dialog, view);
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                editingTextItem = null;
            }
        } else {
            // New-text branch: same layout with an empty field, and editingTextItem stays null, so
            // confirming adds a new item.
            final Dialog dialog2 = new Dialog(fragmentactivity);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setContentView(R.layout.dialog_add_text);
            dialog2.setCancelable(false);
            edtTextFrame = (EditText) dialog2.findViewById(R.id.edtTextFrame);
            TextView tvCancleTextFrame2 = (TextView) dialog2.findViewById(R.id.tvCancleTextFrame);
            TextView tvAddTextFrame2 = (TextView) dialog2.findViewById(R.id.tvAddTextFrame);
            edtTextFrame.setImeOptions(EditorInfo.IME_ACTION_NONE);
            tvCancleTextFrame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTextCancelled(dialog2, view);
                }
            });
            tvAddTextFrame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTextConfirmed(dialog2, view);
                }
            });
            Window window2 = dialog2.getWindow();
            if (window2 != null) {
                window2.setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog2.show();
        }
    }

    /**
     * The menu's Text entry. editingTextItem is cleared first, so the new text never replaces the
     * last edited item.
     */
    public void addText() {
        editingTextItem = null;
        showTextEditDialog(null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_photo_editor, viewGroup, false);
    }

    public void addSticker(String assetPath) {
        // The sticker gets this fragment as its listener, so its drags and deletes report here.
        StickerItem stickerItem = new StickerItem(collage_view_editor);
        stickerItem.setListener(this);
        Bitmap bitmap = BitmapLoader.decodeBitmap(getResources(), assetPath);
        // The sticker receives a bitmap of the decoded asset's own width and height.
        stickerItem.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
        // addItem is given the collage height along with the item.
        collage_view_editor.addItem(stickerItem, collage_view_editor.getHeight());
        collage_view_editor.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    private void popChildFragment(Fragment fragment) {
        // Pops the entry with this class name along with everything above it.
        getChildFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void setItemOpacity(int progress) {
        StickerItem stickerItem = (StickerItem) collage_view_editor.getCurrentItem();
        if (stickerItem != null) {
            // Alpha is progress plus 20: progress 0 gives 20 and progress 235 gives 255.
            stickerItem.setAlpha(progress + 20);
            collage_view_editor.invalidate();
        }
    }

    private void openTextItemEditor(BaseItem baseItem) {
        BubbleTextItem textItem = (BubbleTextItem) baseItem;
        if (textItem != null) {
            // The text item refreshes its screen size before its editor panel opens.
            textItem.initScreenSize();
            // Runs queued transactions so a TextItemEditorFragment added a moment ago is found and
            // not added a second time.
            getChildFragmentManager().executePendingTransactions();
            if (!(getChildFragmentManager().findFragmentById(R.id.myEditorFragment) instanceof TextItemEditorFragment)) {
                addChildFragment(new TextItemEditorFragment());
            }
        }
    }

    public void onResetConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        // Index 0, the loaded original, becomes the shown bitmap and is the one entry kept.
        bmGalleryImage = arrBitmap.get(0);
        // Walks down from the top to index 1, and the i != 0 test stops before the original; size
        // 4 recycles indices 3, 2 and 1.
        for (int i = arrBitmap.size() - 1; i >= 0 && i != 0; i--) {
            arrBitmap.get(i).recycle();
            arrBitmap.remove(i);
        }
        img_photo.setImageBitmap(bmGalleryImage);
        postCollageLayout();
        updateButtonColors();
        ArrayList<BitmapTransform> stickers = new ArrayList<>();
        ArrayList<BubbleTextItem> textItems = new ArrayList<>();
        extractItems(stickers, textItems);
        restoreItems(stickers, textItems);
        refreshChildFragments();
    }

    public void onTextConfirmed(Dialog dialog, View view) {
        // Trimmed first: "  hi " becomes "hi", and an all-space entry counts as blank, keeping the
        // dialog open with a toast.
        String text = edtTextFrame.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(fragmentactivity, fragmentactivity.getString(R.string.text_cannot_blank), Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        KeyboardControl.hideKeyboard(fragmentactivity, edtTextFrame);
        // An item being edited gets the new text in place; otherwise a new item is added with
        // DEFAULT_TEXT_COLOR and size 30.
        if (editingTextItem != null) {
            editingTextItem.setText(text);
        } else {
            BubbleTextItem textItem = new BubbleTextItem(collage_view_editor);
            textItem.setTextColor(DEFAULT_TEXT_COLOR);
            try {
                textItem.setText(text);
                textItem.setTextSize(30);
            } catch (Exception e) {
                e.printStackTrace();
                // If setting the text or size throws, the item is still added, showing "Error
                // Text".
                textItem.setText("Error Text");
            }
            textItem.setListener(this);
            collage_view_editor.addItem(textItem, collage_view_editor.getHeight());
            collage_view_editor.invalidate();
        }
        updateCollageView();
    }

    private void restoreItems(List<BitmapTransform> stickers, List<BubbleTextItem> textItems) {
        isRestoringItems = true;
        for (int i = 0; i < stickers.size(); i++) {
            BitmapTransform transform = stickers.get(i);
            // New StickerItem objects are built from each snapshot, while text items are reused as
            // they are.
            StickerItem stickerItem = new StickerItem(collage_view_editor);
            stickerItem.setListener(this);
            stickerItem.setBitmap(transform.getBitmap());
            stickerItem.setAlpha(transform.getAlpha());
            // The saved matrix puts the sticker back where it was, at its scale and rotation.
            stickerItem.getMatrix().set(transform.matrix);
            collage_view_editor.addItem(stickerItem, collage_view_editor.getHeight());
            collage_view_editor.invalidate();
        }
        for (int i = 0; i < textItems.size(); i++) {
            // The extracted text item itself is added back, with its text, style, place and
            // listener.
            BubbleTextItem textItem = textItems.get(i);
            collage_view_editor.addItem(textItem, collage_view_editor.getHeight());
            collage_view_editor.invalidate();
        }
        // Cleared before updateCollageView, so callbacks after the refresh are handled normally.
        isRestoringItems = false;
        updateCollageView();
    }

    public void setTextSpacing(int spacing) {
        // Only a text item is changed; with a sticker current, nothing happens.
        if (collage_view_editor.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            BubbleTextItem textItem = (BubbleTextItem) collage_view_editor.getCurrentItem();
            if (textItem != null) {
                textItem.setLineSpacing(spacing);
                collage_view_editor.invalidate();
            }
        }
    }

    // Removes all items from the collage, collecting stickers and texts so they can be re-added.
    private void extractItems(List<BitmapTransform> stickers, List<BubbleTextItem> textItems) {
        isExtractingItems = true;
        ItemList listItem = collage_view_editor.getListItem();
        // A null list ends the pass with both output lists left empty.
        if (listItem == null) {
            isExtractingItems = false;
            return;
        }
        // Always takes the head until the list is empty. Stickers keep their bitmap, matrix and
        // alpha; text items are kept whole.
        while (listItem.size() > 0) {
            BaseItem baseItem = listItem.get(0);
            if (baseItem instanceof StickerItem) {
                // The snapshot holds the item's content bitmap, matrix and alpha.
                stickers.add(new BitmapTransform(baseItem.getContentBitmap(), baseItem.getMatrix(), ((StickerItem) baseItem).getAlpha()));
            } else if (baseItem instanceof BubbleTextItem) {
                textItems.add((BubbleTextItem) baseItem);
            }
            listItem.remove(0);
        }
        isExtractingItems = false;
    }

    public void setTextTexture(String assetPath) {
        // The asset bitmap is tiled on both axes and set as the current text item's shader.
        BitmapShader bitmapShader = new BitmapShader(BitmapLoader.decodeBitmap(getResources(), assetPath), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        BubbleTextItem textItem = (BubbleTextItem) collage_view_editor.getCurrentItem();
        if (textItem != null) {
            textItem.setShader(bitmapShader);
            collage_view_editor.invalidate();
        }
    }

    @Override
    public void onResult(Bitmap bitmap, boolean ratioChanged) {
        // The ratioChanged flag does not change the flow: the result is applied, then items are
        // removed and re-added.
        applyEditedBitmap(bitmap);
        ArrayList<BitmapTransform> stickers = new ArrayList<>();
        ArrayList<BubbleTextItem> textItems = new ArrayList<>();
        extractItems(stickers, textItems);
        restoreItems(stickers, textItems);
    }


    @Override
    public void onOutsideTouch(BaseItem baseItem) {
        if (!isExtractingItems && !isRestoringItems) {
            // A touch outside every item closes the item panels above the menu.
            refreshChildFragments();
        }
    }

    private void replaceChildFragment(Fragment fragment) {
        String name = fragment.getClass().getName();
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        // Unlike addChildFragment this replaces whatever is in the container; it is used for the
        // menu root.
        beginTransaction.replace(R.id.myEditorFragment, fragment);
        beginTransaction.addToBackStack(name);
        beginTransaction.commitAllowingStateLoss();
    }

    public void onTextCancelled(Dialog dialog, View view) {
        // Cancelling leaves the item untouched and only closes the dialog and keyboard.
        dialog.dismiss();
        KeyboardControl.hideKeyboard(fragmentactivity, edtTextFrame);
        updateCollageView();
    }

    public void setTextColor(int color) {
        if (collage_view_editor.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            BubbleTextItem textItem = (BubbleTextItem) collage_view_editor.getCurrentItem();
            if (textItem != null) {
                // Clearing the shader removes any texture set by setTextTexture, leaving the item
                // with a plain colour.
                textItem.setShader((Shader) null);
                textItem.setTextColor(color);
                collage_view_editor.invalidate();
            }
        }
    }

    @Override
    public void onFlareApplied(Bitmap bitmap) {
        applyEditedBitmap(bitmap);
    }


    @Override
    public void onDragStateChanged(BaseItem baseItem, boolean isDragging) {
        // Callbacks during the item pass, or with a null item, are ignored.
        if (!isExtractingItems && !isRestoringItems && baseItem != null) {
            // Touching a sticker closes the open child panel and shows its opacity; touching text
            // opens the text item editor.
            if (baseItem instanceof StickerItem) {
                closeChildFragment();
                adjustItemOpacity();
            } else if (baseItem instanceof BubbleTextItem) {
                openTextItemEditor(baseItem);
            }
        }
    }

    public void setTextFont(Typeface typeface) {
        if (collage_view_editor.getCurrentItem().getType() == BaseItem.ItemType.TEXT) {
            BubbleTextItem textItem = (BubbleTextItem) collage_view_editor.getCurrentItem();
            if (textItem != null) {
                // Only a text item gets the typeface; with a sticker current, nothing happens.
                textItem.setTypeface(typeface);
                collage_view_editor.invalidate();
            }
        }
    }

    // Scales an on-screen item matrix to bitmap size while keeping its translation proportional.
    private Matrix scaleMatrixAroundCenter(Matrix matrix, float scale) {
        // For an affine matrix the result equals postScale(scale, scale) about the origin: both
        // the linear part and the translation are multiplied by scale.
        Matrix scaled = new Matrix(matrix);
        float[] values = new float[9];
        // Translation is read from the input matrix, which preScale on the copy does not touch.
        matrix.getValues(values);
        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];
        // Pre-multiplying scales the item's own size and rotation by scale. It leaves the
        // translation column untouched, so the item would keep its screen offset.
        scaled.preScale(scale, scale);
        Matrix shift = new Matrix();
        // Shifts by (scale - 1) times the old offset so the translation scales too. With an offset
        // of 100 and scale = 2, the shift is 100 and the final offset is 200.
        shift.setTranslate((translateX * scale) - translateX, (translateY * scale) - translateY);
        scaled.postConcat(shift);
        return scaled;
    }
}
