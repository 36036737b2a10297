/*
 * Builds the text item editor's controls at runtime and forwards each choice to the parent
 * FragmentPhotoEditor. onViewCreated fills three horizontal strips: colour swatches, "Aa" font
 * samples and asset texture thumbnails. It then wires the spacing seek bar and the close button.
 * Every tap or slider move calls one setter on the parent editor, and the fragment keeps no state
 * of its own. It only works as a child fragment of FragmentPhotoEditor, because getEditor casts
 * the parent fragment to that type.
 */
package star.weddinganniversary.photoframe.photoframe.editor.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.colorpicker.OnColorChangedListener;
import star.weddinganniversary.photoframe.photoframe.editor.BaseFragment;

/**
 * The text item editor over the menu: colours, fonts, textures and line spacing for the selected
 * text item. FragmentPhotoEditor opens it when a text is touched and closes it when the item is
 * deleted or a touch falls outside the items; it covers the menu, so while it is open the selected
 * item is its text.
 */
public class TextItemEditorFragment extends BaseFragment implements OnColorChangedListener, SeekBar.OnSeekBarChangeListener {
    public static final String TEXTURE_FOLDER = "overlay/texture";
    /**
     * The swatches are added in this order, nine of them, left to right.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, -443060, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_text_item_editor, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The bar height is used as the width of every swatch and font sample; their height fills
        // the strip.
        int size = getResources().getDimensionPixelSize(R.dimen.editor_bar_height);
        LinearLayout colors = view.findViewById(R.id.ll_text_colors);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A swatch tap takes the same path as the colour picker callback, so both end
                    // in setTextColor.
                    onColorChanged(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT);
            // The margins are raw pixels, not dp, so the gap looks smaller on denser screens.
            params.setMargins(4, 4, 4, 4);
            colors.addView(swatch, params);
        }
        LinearLayout fonts = view.findViewById(R.id.ll_text_fonts);
        // Three system faces plus one bundled asset font, which is loaded again each time the view
        // is created.
        Typeface[] typefaces = {Typeface.DEFAULT, Typeface.SERIF, Typeface.MONOSPACE,
                Typeface.createFromAsset(getResources().getAssets(), "fonts/Comfortaa-Bold.ttf")};
        for (final Typeface typeface : typefaces) {
            TextView font = new TextView(getContext());
            font.setText("Aa");
            font.setTypeface(typeface);
            font.setTextColor(Color.WHITE);
            font.setGravity(Gravity.CENTER);
            font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEditor().setTextFont(typeface);
                }
            });
            fonts.addView(font, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The click handler casts the tapped view's tag to String, so each thumbnail added under
        // this folder must carry its asset path as a String tag.
        EditorMenuFragment.addAssetImages((LinearLayout) view.findViewById(R.id.ll_text_textures), TEXTURE_FOLDER, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditor().setTextTexture((String) v.getTag());
            }
        });
        ((SeekBar) view.findViewById(R.id.sb_text_spacing)).setOnSeekBarChangeListener(this);
        view.findViewById(R.id.tv_text_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack entry named with this class's name, together with every
                // entry above it.
                getFragmentManager().popBackStack(TextItemEditorFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /**
     * Fails with a ClassCastException if the parent fragment is of another type.
     */
    private FragmentPhotoEditor getEditor() {
        return (FragmentPhotoEditor) getParentFragment();
    }

    @Override
    public void onColorChanged(int color) {
        getEditor().setTextColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The raw progress is passed on whether or not the user moved the slider, so a setProgress
        // call from code also changes the spacing.
        getEditor().setTextSpacing(progress);
    }

    /**
     * This method and the next are empty but required by SeekBar.OnSeekBarChangeListener; only the
     * progress matters here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
