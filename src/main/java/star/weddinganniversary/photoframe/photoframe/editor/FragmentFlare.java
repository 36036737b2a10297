/*
 * Lets the user lay one of a set of flare groups over a photo and merge it into a copy of that
 * photo. The bitmap given to newInstance is shown in a TagImageView with a FlareView on top of it.
 * Each time the FlareView reports a size change, the overlay is resized to the image's drawn
 * rectangle after a short delay and the selected group is loaded into it. A horizontal thumbnail
 * list and a seek bar drive the shared selectedPosition and alpha, and both feed the FlareView. On
 * done, the FlareView's bitmap is stretched over a copy of the source and handed to the listener
 * set through setListener.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.FlareProvider;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.FlareItem;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.OverlayItem;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.BorderImageView;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.flares.FlareView;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.flares.TagImageView;

public class FragmentFlare extends BaseFragment implements FlareView.OnSizeChangedListener {
    public static final boolean DEBUG_MODE = false;
    public AdapterFlaresItem adapter_flares_item;
    public FlareProvider flareGroupList;
    public TagImageView flare_image;
    public FlareView flare_view;
    public FlareListener listener;
    public RecyclerView rvFlares;
    public SeekBar seekbarFlare;
    public Bitmap sourceBitmap;
    public ImageView tvDoneFlare;
    /**
     * Flare strength shared by the seek bar and the thumbnail clicks; it starts at 100, which is
     * also the seek bar's first position.
     */
    public int alpha = 100;
    /**
     * Thumbnail paths. Their count sets the adapter's item count, while the flare group for a row
     * comes from flareGroupList at the same index, so the two lists are matched by position.
     */
    public ArrayList<String> flareAssets = new ArrayList<>();
    /**
     * Index of the chosen flare. The adapter reads it for the border and the FlareView for the
     * group; it starts at the first item.
     */
    public int selectedPosition = 0;


    public interface FlareListener {
        void onFlareApplied(Bitmap bitmap);
    }

    /**
     * Fills flareAssets with six relative paths, f1.png to f6.png. Clearing first keeps a
     * recreated view from doubling the list.
     */
    private void loadAssetPaths() {
        flareAssets.clear();
        for (int i = 1; i <= 6; i++) {
            flareAssets.add("flares/flare_icon/f" + i + ".png");
        }
    }

    public FragmentFlare() {
        this.listener = null;
    }

    public class FlareSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Runs on every progress change, so the flare alpha follows the drag live; the value also
         * stays in alpha so it can be applied again after a group switch.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean touchGesture) {
            FragmentFlare.this.alpha = progress;
            FragmentFlare.this.flare_view.setGroupAlpha(FragmentFlare.this.alpha);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The bitmap is kept only in a field, not in fragment arguments, so it is not restored if the
     * system recreates the fragment through the no-argument constructor.
     */
    public static FragmentFlare newInstance(Bitmap bitmap) {
        FragmentFlare fragmentFlare = new FragmentFlare();
        fragmentFlare.sourceBitmap = bitmap;
        return fragmentFlare;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sizes flare_view to the rectangle the image is actually drawn in, rounding each side to the
     * nearest pixel (a drawn width of 299.6 becomes 300), so the flares cover the photo rather
     * than the empty space around it.
     */
    public void updateFlareLayout() {
        if (!(this.flare_view == null || this.flare_image == null)) {
            this.flare_image.invalidate();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.flare_view.getLayoutParams();
            if (params != null) {
                RectF drawRect = this.flare_image.getDrawImageRect();
                params.height = (int) (drawRect.height() + 0.5f);
                params.width = (int) (drawRect.width() + 0.5f);
                this.flare_view.setLayoutParams(params);
            }
        }
        // Loads the flare group of the selected thumbnail; setFlareGroup keeps the strength set.
        this.flare_view.setFlareGroup(((FlareItem) this.flareGroupList.getItem(this.selectedPosition)).getPath());
    }

    public void onBackClick(View v) {
        fragmentactivity.onBackPressed();
    }

    /**
     * Builds the final picture from a mutable ARGB_8888 copy of the source. The FlareView bitmap
     * is stretched over the copy's full width and height, so a screen-sized flare layer maps onto
     * the photo's real pixel size.
     */
    public void onDoneClick(View v) {
        Bitmap result = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas resultCanvas = new Canvas(result);
        Bitmap textureOverlay = this.flare_view.getResultBitmap();
        // With no flare bitmap, the plain copy is delivered unchanged.
        if (textureOverlay != null) {
            resultCanvas.drawBitmap(textureOverlay, null, new RectF(0.0f, 0.0f, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight()), null);
        }
        // Without a listener, nothing is delivered and the screen stays open.
        if (this.listener != null) {
            this.listener.onFlareApplied(result);
            fragmentactivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flare, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadAssetPaths();

        this.tvDoneFlare = (ImageView) view.findViewById(R.id.tvDoneFlare);
        this.seekbarFlare = (SeekBar) view.findViewById(R.id.seekbarFlare);
        this.rvFlares = (RecyclerView) view.findViewById(R.id.rvFlares);
        this.flare_view = (FlareView) view.findViewById(R.id.flare_view);
        this.flare_image = (TagImageView) view.findViewById(R.id.flare_image);

        this.flareGroupList = new FlareProvider(fragmentactivity);
        // The FlareView's size callbacks drive updateFlareLayout, and that is where the first
        // flare group gets loaded.
        this.flare_view.setSizeChangedListener(this);

        final OverlayItem[] flareItems = new OverlayItem[this.flareGroupList.getCount()];
        for (int i = 0; i < this.flareGroupList.getCount(); i++) {
            flareItems[i] = this.flareGroupList.getItem(i);
        }
        // This is set before the seek listener is attached, so the first position does not call
        // setGroupAlpha.
        this.seekbarFlare.setProgress(this.alpha);
        if (this.sourceBitmap != null) {
            this.flare_image.setImageBitmap(this.sourceBitmap);
        }

        this.adapter_flares_item = new AdapterFlaresItem();
        this.rvFlares.setLayoutManager(new LinearLayoutManager(this.fragmentactivity, LinearLayoutManager.HORIZONTAL, false));
        this.rvFlares.setAdapter(this.adapter_flares_item);
        this.seekbarFlare.setOnSeekBarChangeListener(new FlareSeekListener());

        view.findViewById(R.id.imgBackFlare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentFlare.this.onBackClick(view);
            }
        });
        this.tvDoneFlare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentFlare.this.onDoneClick(view);
            }
        });
    }

    @Override
    public void onSizeChanged(int old_w, int old_h, int w, int h) {
        // The resize is deferred by 100 ms through a Handler on the calling thread's looper, so it
        // runs after this size-change callback has returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FragmentFlare.this.updateFlareLayout();
            }
        }, 100);
    }


    public class AdapterFlaresItem extends RecyclerView.Adapter<AdapterFlaresItem.MyViewHolder> {
        public int borderColor = Color.rgb(0, 235, 232);

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public BorderImageView thumbnail;

            public MyViewHolder(final View view) {
                super(view);
                this.thumbnail = (BorderImageView) view.findViewById(R.id.img_flares);
                view.setOnClickListener(this);
            }

            /**
             * Rejects NO_POSITION (-1) and a tap on the row already chosen. It rebinds both the
             * old and the new row so the border moves, then gives the FlareView the new group and
             * applies the current alpha to it again.
             */
            public void onClick(final View view) {
                final int pos = getAdapterPosition();
                if (pos >= 0 && FragmentFlare.this.selectedPosition != pos) {
                    final int lastSelectedPosition = FragmentFlare.this.selectedPosition;
                    FragmentFlare.this.selectedPosition = pos;
                    AdapterFlaresItem.this.notifyItemChanged(pos);
                    AdapterFlaresItem.this.notifyItemChanged(lastSelectedPosition);

                    flare_view.setFlareGroup(((FlareItem) flareGroupList.getItem(pos)).getPath());

                    flare_view.setGroupAlpha(alpha);
                }
            }
        }

        public int getItemCount() {
            return flareAssets.size();
        }

        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Glide loads the thumbnail from the asset URI built for this row's path, so position
            // 2 shows f3.png.
            final StringBuilder sb = Outline.startBuilder("file:///android_asset/");
            sb.append(flareAssets.get(position));

            Glide.with(fragmentactivity)
                    .asBitmap()
                    .load(sb.toString())
                    .into(holder.thumbnail);

            // The border image is decoded on every bind, for selected and unselected rows alike.
            final Bitmap bitmap = BitmapFactory.decodeResource(
                    fragmentactivity.getResources(),
                    R.drawable.ic_border_layout
            );

            // Only the row at selectedPosition gets the coloured border of width 1.0 and the
            // border image. Every other row has its border turned off, which also clears it from a
            // recycled holder.
            if (position == FragmentFlare.this.selectedPosition) {
                holder.thumbnail.setBorderColor(this.borderColor);
                holder.thumbnail.setShowBorder(true);
                holder.thumbnail.setBorderWidth(1.0f);
                holder.thumbnail.setBorderImage(true, bitmap);
            } else {
                holder.thumbnail.setShowBorder(false);
            }
        }

        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new MyViewHolder(LayoutInflater.from(fragmentactivity).inflate(R.layout.flares_item, viewGroup, false));
        }
    }

    /**
     * Returns this, so the call can chain after newInstance.
     */
    public FragmentFlare setListener(FlareListener flareListener) {
        this.listener = flareListener;
        return this;
    }
}
