/*
 * Applies a GPU texture or noise overlay to a photo and returns the filtered bitmap. Two
 * GPUImageViews hold the same source: one carries the live filter, and the other stays plain and
 * is shown only while the compare button is held. Tab taps switch mode and call loadFilters, which
 * rebuilds filterList and resets the selection, filter and seek bar. The thumbnail list and the
 * seek bar then change selectedFilter and intensity, and each change re-renders the preview. Done
 * filters the source off-screen with a new filter of the same type and strength, hands the result
 * to the listener and closes the screen.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterListManager;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterSource;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.GPUFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.GPUFilterRes;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.BorderImageView;

public class FragmentOverlay extends BaseFragment {
    public AdapterOverlayItem adapter_overlay_item;
    public GPUImageView img_overlay_gpu;
    public GPUImageView img_overlay_gpu_default;
    public Bitmap sourceBitmap;
    public ImageView imgOriginal;
    public RecyclerView rvOverlay;
    public SeekBar seebarOverlay;
    public ImageView tvDoneOverlay;
    public TextView txt_noise;
    public TextView txt_texture;

    /**
     * Overlay strength from 0 to 1. The seek listener keeps it in step with the seek bar, whose
     * progress is this value times 100.
     */
    public float intensity = 0.4f;
    /**
     * Index into filterList of the chosen overlay; each loadFilters resets it to 0.
     */
    public int selectedPosition = 0;
    /**
     * True while the compare button is held. The back, tab and done handlers ignore taps while it
     * is set.
     */
    public boolean original = false;
    /**
     * Set by the first done, so further taps before the screen closes start no second run.
     */
    public boolean applying = false;
    public OverlayListener listener = null;

    public final int TYPE_TEXTURE = 0;
    public final int TYPE_NOISE = 1;
    /**
     * Chooses which filter set loadFilters builds; the screen starts in texture mode.
     */
    public int mode = TYPE_TEXTURE;
    /**
     * Must be a GPUFilterRes, because both loadFilters and the row clicks cast the list item to
     * it.
     */
    public GPUFilterRes selectedFilter;
    public FilterListManager overlayFilterList;


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Order matters here. The adapter must exist before loadFilters notifies it, and the seek
     * listener is attached last, after loadFilters has already moved the bar.
     */
    private void initViews(final View view) {
        loadAssetPaths();

        this.tvDoneOverlay = (ImageView) view.findViewById(R.id.tvDoneOverlay);
        this.seebarOverlay = (SeekBar) view.findViewById(R.id.seebarOverlay);
        this.img_overlay_gpu = (GPUImageView) view.findViewById(R.id.img_overlay_gpu);
        this.img_overlay_gpu_default = (GPUImageView) view.findViewById(R.id.img_overlay_gpu_default);
        this.txt_texture = (TextView) view.findViewById(R.id.txt_texture);
        this.txt_noise = (TextView) view.findViewById(R.id.txt_noise);
        this.imgOriginal = (ImageView) view.findViewById(R.id.imgOriginal);
        this.rvOverlay = (RecyclerView) view.findViewById(R.id.rvOverlay);

        // Both views get the same source. Without one, neither view receives an image.
        if (this.sourceBitmap != null) {
            this.img_overlay_gpu_default.setImage(this.sourceBitmap);
            this.img_overlay_gpu.setImage(this.sourceBitmap);
        }

        this.adapter_overlay_item = new AdapterOverlayItem();
        this.rvOverlay.setLayoutManager(new LinearLayoutManager(this.fragmentactivity, LinearLayoutManager.HORIZONTAL, false));
        this.rvOverlay.setAdapter(this.adapter_overlay_item);
        loadFilters();
        updateTabColors();

        view.findViewById(R.id.imgBackOverlay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onBackClick(v);
                    }
                }
        );

        this.txt_texture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onTextureClick(v);
            }
        });

        this.txt_noise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onNoiseClick(v);
            }
        });

        this.imgOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onOriginalClick(v);
            }
        });

        this.imgOriginal.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent motionEvent) {
                return onOriginalTouch(v, motionEvent);
            }
        });

        this.tvDoneOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onDoneClick(v);
            }
        });

        // Because this is attached after loadFilters, the first setProgress(40) does not reach it;
        // the field's starting value of 0.4 already matches.
        this.seebarOverlay.setOnSeekBarChangeListener(new OverlaySeekListener());
    }

    public interface OverlayListener {
        void onOverlayApplied(Bitmap result);
    }


    /**
     * The bitmap lives only in a field, so it is not restored if the system recreates the
     * fragment.
     */
    public static FragmentOverlay newInstance(Bitmap sourceBitmap) {
        final FragmentOverlay fragment = new FragmentOverlay();
        fragment.sourceBitmap = sourceBitmap;
        return fragment;
    }

    /**
     * Relative paths for 14 texture images (vintage_1 to vintage_14); the noise list below holds
     * 24 (overlay_1 to overlay_24), because its loop stops before 25.
     */
    public ArrayList<String> textureAssets = new ArrayList<>();
    public ArrayList<String> noiseAssets = new ArrayList<>();
    /**
     * Filter sources for the current mode; the adapter reads both its size and its rows from this
     * list.
     */
    public ArrayList<FilterSource> filterList = new ArrayList<>();

    /**
     * Rebuilds the list for the current mode and starts again from its first item at strength 0.4.
     * The list must hold at least one item, since item 0 is read right after the rebuild.
     */
    private void loadFilters() {
        this.selectedPosition = 0;
        if (this.mode == this.TYPE_TEXTURE) {
            // Load Overlay Texture
            this.overlayFilterList = new FilterListManager(this.fragmentactivity, 5);
        } else {
            // Load Overlay Noise
            this.overlayFilterList = new FilterListManager(this.fragmentactivity, 6);
        }

        int count = this.overlayFilterList.getCount();
        this.filterList.clear();
        for (int i = 0; i < count; i++) {
            this.filterList.add(this.overlayFilterList.getItem(i));
        }
        this.adapter_overlay_item.notifyDataSetChanged();

        // Throws ClassCastException if the list item is not a GPUFilterRes.
        this.selectedFilter = (GPUFilterRes) this.filterList.get(this.selectedPosition);

        this.img_overlay_gpu.setFilter(GPUFilter.createFilterWithBitmap(this.fragmentactivity,
                this.selectedFilter.getFilterType(), this.selectedFilter.getFilterBitmap()));
        // The preview starts at 0.4 and the bar moves to 40 to match. On later tab switches the
        // listener is attached, so this setProgress also brings intensity back to 0.4 through
        // onProgressChanged.
        GPUFilter.setIntensity(this.img_overlay_gpu.getFilter(), 0.4f);
        this.img_overlay_gpu.requestRender();
        this.seebarOverlay.setProgress(40);
    }

    private void loadAssetPaths() {
        this.textureAssets.clear();
        for (int i = 1; i <= 14; i++) {
            this.textureAssets.add("overlay/texture/vintage_" + i + ".jpg");
        }

        this.noiseAssets.clear();
        for (int i = 1; i < 25; i++) {
            this.noiseAssets.add("overlay/noise/overlay_" + i + ".jpg");
        }
    }

    /**
     * The active tab's text is white and the other tab uses colorButtonNormal.
     */
    private void updateTabColors() {
        if (this.mode == this.TYPE_TEXTURE) {
            this.txt_texture.setTextColor(ContextCompat.getColor(this.fragmentactivity, R.color.white));
            this.txt_noise.setTextColor(ContextCompat.getColor(this.fragmentactivity, R.color.colorButtonNormal));
            return;
        }
        this.txt_texture.setTextColor(ContextCompat.getColor(this.fragmentactivity, R.color.colorButtonNormal));
        this.txt_noise.setTextColor(ContextCompat.getColor(this.fragmentactivity, R.color.white));
    }


    /**
     * Ignored while the original view is being shown.
     */
    public void onBackClick(final View view) {
        if (!this.original) {
            this.fragmentactivity.onBackPressed();
        }
    }

    /**
     * Switching tabs, even to the tab already active, reloads the list and drops the selection and
     * strength back to item 0 and 0.4.
     */
    public void onTextureClick(final View view) {
        if (!this.original) {
            this.mode = this.TYPE_TEXTURE;
            updateTabColors();
            loadFilters();
        }
    }

    public void onNoiseClick(final View view) {
        if (!this.original) {
            this.mode = this.TYPE_NOISE;
            updateTabColors();
            loadFilters();
        }
    }

    public static void onOriginalClick(final View view) {
    }

    /**
     * A new filter of the selected type and bitmap is built at the current intensity and run on
     * sourceBitmap. The preview's own filter is left untouched.
     */
    public void onDoneClick(final View view) {
        if (!this.original && !this.applying) {
            this.applying = true;
            final GPUImageFilter filter = GPUFilter.createFilterWithBitmap(this.fragmentactivity, this.selectedFilter.getFilterType(), this.selectedFilter.getFilterBitmap());
            GPUFilter.setIntensity(filter, this.intensity);

            // filterBitmapAsync returns before the filtering finishes. The result arrives in
            // onPostFiltered, which passes it to notifyFiltered.
            GPUFilter.filterBitmapAsync(this.sourceBitmap, filter, new OnPostFilteredListener() {
                @Override
                public final void onPostFiltered(final Bitmap bitmap) {
                    notifyFiltered(bitmap);
                }
            });
        }
    }

    /**
     * Closes the screen even when no listener is set, in which case the filtered bitmap goes
     * nowhere.
     */
    public void notifyFiltered(final Bitmap bitmap) {
        if (this.listener != null) {
            this.listener.onOverlayApplied(bitmap);
        }
        this.fragmentactivity.onBackPressed();
    }

    /**
     * Up or cancel brings back the filtered view. Returning false leaves the event unconsumed, so
     * the click listener still receives it.
     */
    public boolean onOriginalTouch(final View view, final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Down shows the plain source in place of the filtered view and sets original, which
        // blocks the other buttons until up or cancel.
        if (action == MotionEvent.ACTION_DOWN) {
            this.img_overlay_gpu_default.setVisibility(View.VISIBLE);
            this.img_overlay_gpu.setVisibility(View.INVISIBLE);
            this.original = true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && this.original) {
            this.img_overlay_gpu_default.setVisibility(View.INVISIBLE);
            this.img_overlay_gpu.setVisibility(View.VISIBLE);
            this.original = false;
        }
        return false;
    }

    public class OverlaySeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean touchGesture) {
            // Skipped until a filter is set. Progress is divided by 100, so 65 becomes an
            // intensity of 0.65, and the preview re-renders at once.
            if (FragmentOverlay.this.img_overlay_gpu.getFilter() != null) {
                FragmentOverlay.this.intensity = progress / 100.0f;
                GPUFilter.setIntensity(FragmentOverlay.this.img_overlay_gpu.getFilter(), FragmentOverlay.this.intensity);
                FragmentOverlay.this.img_overlay_gpu.requestRender();
            }
        }

        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
    }

    public class AdapterOverlayItem extends RecyclerView.Adapter<AdapterOverlayItem.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public BorderImageView img_overlay;
            public BorderImageView img_overlay_bg;
            public ImageView stroke_item;

            public MyViewHolder(final View view) {
                super(view);
                this.img_overlay_bg = (BorderImageView) view.findViewById(R.id.img_overlay_bg);
                this.img_overlay = (BorderImageView) view.findViewById(R.id.img_overlay);
                this.stroke_item = (ImageView) view.findViewById(R.id.stroke_item);
                view.setOnClickListener(this);
            }

            /**
             * Ignores NO_POSITION and a tap on the current row. It rebinds both rows to move the
             * highlight, then rebuilds the preview filter from the new item at the current
             * intensity, so the seek bar's strength carries over between items.
             */
            public void onClick(final View view) {
                final int pos = getAdapterPosition();
                if (pos >= 0 && FragmentOverlay.this.selectedPosition != pos) {
                    final int lastSelectedPosition = FragmentOverlay.this.selectedPosition;
                    FragmentOverlay.this.selectedPosition = pos;

                    AdapterOverlayItem.this.notifyItemChanged(pos);
                    AdapterOverlayItem.this.notifyItemChanged(lastSelectedPosition);
                    FragmentOverlay.this.selectedFilter = (GPUFilterRes) FragmentOverlay.this.filterList.get(pos);
                    FragmentOverlay.this.img_overlay_gpu.setFilter(GPUFilter.createFilterWithBitmap(FragmentOverlay.this.fragmentactivity,
                            FragmentOverlay.this.selectedFilter.getFilterType(), FragmentOverlay.this.selectedFilter.getFilterBitmap()));
                    GPUFilter.setIntensity(FragmentOverlay.this.img_overlay_gpu.getFilter(), FragmentOverlay.this.intensity);
                    FragmentOverlay.this.img_overlay_gpu.requestRender();
                }
            }
        }

        public int getItemCount() {
            return filterList.size();
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FragmentOverlay.this.fragmentactivity).inflate(R.layout.overlay_item, viewGroup, false));
        }

        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            // The thumbnail bitmap is loaded from the filter source on every bind. Glide gets it
            // twice: once for the image and once for the background that only the selected row
            // shows.
            Bitmap bitmap = filterList.get(position).loadBitmap();

            Glide.with(FragmentOverlay.this.fragmentactivity)
                    .asBitmap()
                    .load(bitmap)
                    .centerCrop()
                    .apply(RequestOptions.centerCropTransform())
                    .into(myViewHolder.img_overlay);

            Glide.with(FragmentOverlay.this.fragmentactivity)
                    .asBitmap()
                    .load(bitmap)
                    .centerCrop()
                    .apply(RequestOptions.centerCropTransform())
                    .into(myViewHolder.img_overlay_bg);

            // Only the selected row shows the background and the stroke. INVISIBLE keeps their
            // layout space, so rows do not change size, and the other branch resets recycled
            // holders.
            if (position == FragmentOverlay.this.selectedPosition) {
                myViewHolder.img_overlay_bg.setVisibility(View.VISIBLE);
                myViewHolder.stroke_item.setVisibility(View.VISIBLE);
                return;
            }
            myViewHolder.img_overlay_bg.setVisibility(View.INVISIBLE);
            myViewHolder.stroke_item.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns this, so the call can chain after newInstance.
     */
    public FragmentOverlay setListener(OverlayListener overlayListener) {
        this.listener = overlayListener;
        return this;
    }
}
