/*
 * Lets the user lay emoji stickers and text items over the picture held in Constant.bmpEdit, then
 * save the result. Each tap on the emoji strip adds a StickerItem. The text button and a text
 * item's edit handle both go through showAddTextDialog, which either creates an item or changes an
 * existing one. Saving calls composePicture, which draws the items onto a full-size copy of the
 * picture, scaled from the collage view's width to the bitmap's. It then writes a JPEG to the
 * album folder and records its path in Constant.path.
 */
package star.weddinganniversary.photoframe.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.adapter.RecyclerStkrResAdapter;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BaseItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.BubbleTextItem;
import star.weddinganniversary.photoframe.photoframe.bubbletext.StickerItem;
import star.weddinganniversary.photoframe.photoframe.lib.collageview.CollageView;
import star.weddinganniversary.photoframe.utilslist.Constant;

/**
 * Text and emoji stickers over the framed picture (Constant.bmpEdit), saved together as a JPEG
 * into the album folder.
 */
public class TextAndEmojiActivity extends AppCompatActivity implements BaseItem.ItemListener {
    /**
     * Sets the strip's order; the click handler uses the id it is handed back as the sticker's
     * drawable resource.
     */
    static final int[] EMOJIS = {R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6};
    /**
     * ARGB with a full-alpha top byte, so the text is opaque.
     */
    static final int TEXT_COLOR = 0xFFF93D4C;

    /**
     * Holds the placed items; its width is the base of the scale in composePicture.
     */
    CollageView collageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text_emoji);
        ((TextView) findViewById(R.id.texttitle)).setText(R.string.text_and_emoji);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
        findViewById(R.id.li_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog(null);
            }
        });
        collageView = findViewById(R.id.collageView);
        ((ImageView) findViewById(R.id.imgPhoto)).setImageBitmap(Constant.bmpEdit);

        RecyclerStkrResAdapter adapter = new RecyclerStkrResAdapter(this, EMOJIS);
        adapter.setListener(new RecyclerStkrResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, int iconDatasetId) {
                // No listener is set on emoji items, so they never reach onEdit.
                StickerItem stickerItem = new StickerItem(collageView);
                stickerItem.setBitmapResource(iconDatasetId);
                collageView.addItem(stickerItem, collageView.getHeight());
            }
        });
        RecyclerView rvEmoji = findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEmoji.setAdapter(adapter);
    }

    /** Adds a text item, or with an item given, changes that item's text. */
    private void showAddTextDialog(final BubbleTextItem editingItem) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_text);
        final EditText edtTextFrame = dialog.findViewById(R.id.edtTextFrame);
        // When editing, the dialog opens with the item's current text.
        if (editingItem != null) {
            edtTextFrame.setText(editingItem.getText());
        }
        dialog.findViewById(R.id.tvCancleTextFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvAddTextFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtTextFrame.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input counts as blank; the dialog
                // stays open.
                if (text.equals("")) {
                    Toast.makeText(TextAndEmojiActivity.this, R.string.text_cannot_blank, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed only after the text passes the check.
                dialog.dismiss();
                if (editingItem != null) {
                    // Editing changes only the text; the item keeps its color, size and place.
                    editingItem.setText(text);
                    return;
                }
                BubbleTextItem textItem = new BubbleTextItem(collageView);
                textItem.setListener(TextAndEmojiActivity.this);
                textItem.setTextColor(TEXT_COLOR);
                textItem.setText(text);
                textItem.setTextSize(30);
                collageView.addItem(textItem, collageView.getHeight());
            }
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog box.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /** The edit handle of a text item (only text items have this listener). */
    @Override
    public void onEdit(BaseItem item) {
        showAddTextDialog((BubbleTextItem) item);
    }

    @Override
    public void onDrag(BaseItem item) {
    }

    @Override
    public void onDelete(BaseItem item) {
    }

    @Override
    public void onDragStateChanged(BaseItem item, boolean isDragging) {
    }

    @Override
    public void onDragEnd(BaseItem item) {
    }

    @Override
    public void onOutsideTouch(BaseItem item) {
    }

    /** The picture with the items drawn at its own size, without their handles. */
    Bitmap composePicture() {
        // Works on a mutable ARGB copy, because a Canvas needs a mutable bitmap and
        // Constant.bmpEdit must stay unchanged.
        Bitmap picture = Constant.bmpEdit.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(picture);
        // Item coordinates are in view pixels. For example, a 2160 px wide picture shown in a 1080
        // px wide view gives a scale of 2, so an item at x = 100 lands at 200 in the bitmap.
        float scale = (float) picture.getWidth() / collageView.getWidth();
        canvas.scale(scale, scale);
        // The items stay disabled after this; the invalidate below redraws the view in that state.
        for (BaseItem item : collageView.getListItem()) {
            item.setEnabled(false);
        }
        collageView.getListItem().draw(canvas);
        collageView.invalidate();
        return picture;
    }

    private void savePicture() {
        try {
            File folder = new File(Constant.pathtoSave(this));
            folder.mkdirs();
            // The file name is the yyyyMMdd date followed by the current milliseconds, which keeps
            // names in time order for showStudio's sort.
            File file = new File(folder, new SimpleDateFormat("yyyyMMdd").format(new Date()) + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The try-with-resources closes the stream even when compress fails.
                composePicture().compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // Constant.path is set only after the write completes without an exception.
            Constant.path = file.getAbsolutePath();
            Toast.makeText(this, getString(R.string.save_photo_success) + " " + Constant.path, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
