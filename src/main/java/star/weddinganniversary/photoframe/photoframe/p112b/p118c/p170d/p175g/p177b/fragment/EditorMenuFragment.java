package star.weddinganniversary.photoframe.photoframe.p112b.p118c.p170d.p175g.p177b.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.p112b.p118c.p170d.p171c.BaseFragment;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;

/**
 * The editor's base panel: Text adds a text item through the add-text dialog, Sticker opens the
 * list of sticker assets, and a tap on one puts it on the photo.
 */
public class EditorMenuFragment extends BaseFragment implements View.OnClickListener {
    public static final String STICKER_FOLDER = "stickers";

    private View stickerPanel;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_editor_menu, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.menu_text).setOnClickListener(this);
        view.findViewById(R.id.menu_sticker).setOnClickListener(this);
        stickerPanel = view.findViewById(R.id.hsv_stickers);
        LinearLayout list = view.findViewById(R.id.ll_stickers);
        int size = getResources().getDimensionPixelSize(R.dimen.editor_bar_height);
        try {
            for (String name : getResources().getAssets().list(STICKER_FOLDER)) {
                final String path = STICKER_FOLDER + "/" + name;
                ImageView item = new ImageView(getContext());
                item.setImageBitmap(BitmapLoader.decodeBitmap(getResources(), path));
                item.setPadding(8, 8, 8, 8);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getEditor().addSticker(path);
                    }
                });
                list.addView(item, new LinearLayout.LayoutParams(size, size));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private FragmentPhotoEditor getEditor() {
        return (FragmentPhotoEditor) getParentFragment();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_text) {
            stickerPanel.setVisibility(View.GONE);
            getEditor().addText();
        } else {
            stickerPanel.setVisibility(stickerPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
