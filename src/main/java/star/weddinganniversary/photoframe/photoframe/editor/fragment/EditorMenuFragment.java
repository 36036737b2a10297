/*
 * Wires the panel's buttons and opacity slider to the parent FragmentPhotoEditor, which carries
 * out every action; this fragment only routes events and shows state. The sticker thumbnails are
 * built once in onViewCreated from an assets folder, and each carries its asset path as a tag that
 * its click hands to addSticker. The move, turn, size and opacity controls act only while the
 * editor's current item is a StickerItem, so they do nothing for text items. The fragment must be
 * hosted inside a FragmentPhotoEditor, because getEditor casts the parent fragment.
 */
package star.weddinganniversary.photoframe.photoframe.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.bubbletext.StickerItem;
import star.weddinganniversary.photoframe.photoframe.editor.BaseFragment;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;

/**
 * The editor's base panel: Text adds a text item through the add-text dialog, Sticker opens the
 * strip of sticker assets, where a tap on one puts it on the photo, and the controls that move,
 * turn, resize and fade the selected sticker.
 */
public class EditorMenuFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Asset folder relative to the assets root; each thumbnail's path becomes "stickers/" plus the
     * file name.
     */
    public static final String STICKER_FOLDER = "stickers";
    /**
     * All of these share this fragment as click listener. onClick tells them apart by id, and any
     * id without its own case falls to the default branch and shrinks the sticker.
     */
    private static final int[] STICKER_CONTROLS = {R.id.sticker_up, R.id.sticker_down, R.id.sticker_left,
            R.id.sticker_right, R.id.sticker_rotate_left, R.id.sticker_rotate_right, R.id.sticker_enlarge, R.id.sticker_shrink};

    private View stickerPanel;
    private SeekBar opacity;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_editor_menu, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.menu_text).setOnClickListener(this);
        view.findViewById(R.id.menu_sticker).setOnClickListener(this);
        for (int id : STICKER_CONTROLS) {
            view.findViewById(id).setOnClickListener(this);
        }
        opacity = view.findViewById(R.id.sb_sticker_opacity);
        opacity.setOnSeekBarChangeListener(this);
        stickerPanel = view.findViewById(R.id.sticker_strip);
        // One listener serves every thumbnail; the sticker to add comes from the tapped view's
        // tag.
        addAssetImages((LinearLayout) view.findViewById(R.id.ll_stickers), STICKER_FOLDER, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditor().addSticker((String) v.getTag());
                getEditor().adjustItemOpacity();
            }
        });
    }

    /** One image a file of the asset folder, its path as the view's tag. */
    static void addAssetImages(LinearLayout list, String folder, View.OnClickListener onClick) {
        // Thumbnails are squares whose side is the editor bar's height.
        int size = list.getResources().getDimensionPixelSize(R.dimen.editor_bar_height);
        try {
            // An empty folder adds no thumbnails. A failing list is only logged, leaving the strip
            // empty.
            for (String name : list.getResources().getAssets().list(folder)) {
                String path = folder + "/" + name;
                ImageView item = new ImageView(list.getContext());
                item.setImageBitmap(BitmapLoader.decodeBitmap(list.getResources(), path));
                // The padding is in pixels, not dp.
                item.setPadding(8, 8, 8, 8);
                item.setTag(path);
                item.setOnClickListener(onClick);
                list.addView(item, new LinearLayout.LayoutParams(size, size));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private FragmentPhotoEditor getEditor() {
        // Ties every action to the parent fragment; a parent of another type makes this cast
        // throw.
        return (FragmentPhotoEditor) getParentFragment();
    }

    /** Shows a sticker's alpha (20..255) on the opacity slider. */
    public void showOpacity(int alpha) {
        // The slider is offset by 20, so alpha 20 is progress 0 and alpha 255 is progress 235.
        opacity.setProgress(alpha - 20);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_text) {
            // Hides the sticker strip before the text dialog opens.
            stickerPanel.setVisibility(View.GONE);
            getEditor().addText();
        } else if (view.getId() == R.id.menu_sticker) {
            // Toggles the sticker strip each time the button is tapped.
            stickerPanel.setVisibility(stickerPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (getEditor().collage_view_editor.getCurrentItem() instanceof StickerItem) {
            switch (view.getId()) {
                case R.id.sticker_up:
                    getEditor().moveItemUp();
                    break;
                case R.id.sticker_down:
                    getEditor().moveItemDown();
                    break;
                case R.id.sticker_left:
                    getEditor().moveItemLeft();
                    break;
                case R.id.sticker_right:
                    getEditor().moveItemRight();
                    break;
                case R.id.sticker_rotate_left:
                    getEditor().rotateItemCounterClockwiseFine();
                    break;
                case R.id.sticker_rotate_right:
                    getEditor().rotateItemClockwiseFine();
                    break;
                case R.id.sticker_enlarge:
                    getEditor().enlargeItem();
                    break;
                default:
                    // Reached by sticker_shrink and by any id in STICKER_CONTROLS that has no case
                    // of its own.
                    getEditor().shrinkItem();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so showOpacity's own setProgress also reaches setItemOpacity;
        // the progress is passed without the offset of 20.
        if (getEditor().collage_view_editor.getCurrentItem() instanceof StickerItem) {
            getEditor().setItemOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
