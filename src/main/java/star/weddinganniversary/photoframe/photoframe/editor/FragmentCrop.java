/*
 * Shows the source bitmap in a CropImageView with a horizontal list of aspect-ratio presets.
 * Tapping a preset turns its x value into a crop mode: fit, circle, free, or a custom x:y ratio.
 * Done passes the cropped bitmap to the listener and always navigates back. saveCropRect writes
 * the crop rectangle into a bundle under KEY_FRAME_RECT, and initViews reads it back into
 * frameRect when there is saved state. selectedRatio is shared by the adapter's binding and click
 * handling.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.model.FrameStyle;
import star.weddinganniversary.photoframe.photoframe.simplecropview.CropImageView;

public class FragmentCrop extends BaseFragment {
    /**
     * This key is shared by saveCropRect when writing and by initViews when restoring.
     */
    public static final String KEY_FRAME_RECT = "FrameRect";

    public CropImageView cropImageView;
    public ImageView imgBackCrop;
    public ImageView tv_done_crop;

    public RectF frameRect = null;
    public Uri imageUri = null;

    // Data
    public Bitmap bitmap;
    public OnCropDoneListener doneListener = null;
    public RecyclerView rvCrop;

    public FragmentCrop() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    /**
     * Filled by addRatioOptions. The adapter shows getTitle as the label, checks getPath for a
     * platform name, and reads getX and getY as the ratio or as a marker value.
     */
    public List<FrameStyle> ratioItems = new ArrayList<>();
    /**
     * RATIO_FIT, RATIO_CIRCLE and RATIO_FREE are matched against getX. None of the real ratios
     * listed in addRatioOptions has an x of 0, 100 or 1000, so no preset is mistaken for a marker.
     */
    public static final int RATIO_FIT = 0;
    public static final int RATIO_FREE = 1000;
    public static final int RATIO_CIRCLE = 100;
    public AdpterItemRatioCrop adpter_item_ratio_crop;
    /**
     * Starts at 0, the "Default" entry that addRatioOptions adds first.
     */
    public int selectedRatio = 0;
    /**
     * The order of these calls is the order of the list, so position 0 is Default. Circle sits
     * between 3:4 and 5:4.
     */
    private void addRatioOptions() {
        Outline.addLayer("Default", "Default", 0, 0, ratioItems);
        Outline.addLayer("Free ratio", "Free ratio", RATIO_FREE, RATIO_FREE, ratioItems);
        Outline.addLayer("Ins", "1:1", 1, 1, ratioItems);
        Outline.addLayer("Ins", "4:5", 4, 5, ratioItems);
        Outline.addLayer("Ins", "Ins Horizontal", 600, 315, ratioItems);
        Outline.addLayer("Ins", "9:16", 9, 16, ratioItems);


        Outline.addLayer("Fb", "1:1", 1, 1, ratioItems);

        Outline.addLayer("Fb Cover", "Fb Cover", 820, 461, ratioItems);
        Outline.addLayer("Fb", "9:16", 9, 16, ratioItems);

        // 2560:1440 reduces to 16:9, but it is passed to the crop view unreduced.
        Outline.addLayer("Youtube Cover", "Youtube Cover", 2560, 1440, ratioItems);
        Outline.addLayer("Twitter Cover", "Twitter Cover", 3, 1, ratioItems);

        Outline.addLayer("Ratio", "1:2", 1, 2, ratioItems);
        Outline.addLayer("Ratio", "2:3", 2, 3, ratioItems);
        Outline.addLayer("Ratio", "3:4", 3, 4, ratioItems);
        Outline.addLayer("Circle", "Circle", RATIO_CIRCLE, RATIO_CIRCLE, ratioItems);
        Outline.addLayer("Ratio", "5:4", 5, 4, ratioItems);
        Outline.addLayer("Ratio", "4:3", 4, 3, ratioItems);
        Outline.addLayer("Ratio", "3:2", 3, 2, ratioItems);
        Outline.addLayer("Ratio", "16:9", 16, 9, ratioItems);
        Outline.addLayer("Ratio", "2:1", 2, 1, ratioItems);
    }
    private void initViews(View v, Bundle savedInstanceState) {
        addRatioOptions();
        imgBackCrop = (ImageView) v.findViewById(R.id.imgBackCrop);
        tv_done_crop = (ImageView) v.findViewById(R.id.tv_done_crop);
        rvCrop=(RecyclerView)v.findViewById(R.id.rvCrop);
        cropImageView = (CropImageView) v.findViewById(R.id.cropImageView);
        // Only present when the fragment is restored from saved state.
        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable(KEY_FRAME_RECT);
        }

        // A fragment rebuilt by the framework has no bitmap, so the crop view stays empty.
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        }

        adpter_item_ratio_crop=new AdpterItemRatioCrop();
        rvCrop.setLayoutManager(new LinearLayoutManager(fragmentactivity, RecyclerView.HORIZONTAL, false));
        rvCrop.setAdapter(adpter_item_ratio_crop);
        imgBackCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentCrop.this.onBackClick(v);
            }
        });
        tv_done_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentCrop.this.onDoneClick(v);
            }
        });
    }

    public void onBackClick(View v) {
        this.fragmentactivity.onBackPressed();
    }

    /**
     * Unlike save in the blur screen, this navigates back even when no listener is set.
     */
    public void onDoneClick(View v) {
        if (doneListener != null) {
            doneListener.onCropped(cropImageView.getCroppedBitmap());
        }

        this.fragmentactivity.onBackPressed();
    }

    /**
     * Reads from cropImageView, so it works only after initViews has run.
     */
    public void saveCropRect(Bundle outState) {
        outState.putParcelable(KEY_FRAME_RECT, cropImageView.getActualCropRect());
    }

    public FragmentCrop setOnDoneListener(OnCropDoneListener listener) {
        doneListener = listener;

        return this;
    }

    /**
     * The bitmap is kept in a field rather than in the arguments, so it does not survive the
     * fragment being rebuilt.
     */
    public static FragmentCrop newInstance(Bitmap source) {
        FragmentCrop fragment = new FragmentCrop();
        fragment.bitmap = source;

        return fragment;
    }

    public interface OnCropDoneListener {
        void onCropped(Bitmap cropped);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        return view;
    }

    public class AdpterItemRatioCrop extends RecyclerView.Adapter<AdpterItemRatioCrop.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FragmentCrop.this.fragmentactivity).inflate(R.layout.item_ratio_crop, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.txt_name_ratio.setText(ratioItems.get(position).getTitle());
            // The first matching name wins. "Fb Cover" contains "Fb", so it gets the Facebook
            // logo.
            if (ratioItems.get(position).getPath().contains("Ins")) {
                holder.ic_avatar.setVisibility(View.VISIBLE);
                holder.ic_avatar.setImageResource(R.drawable.ic_instagram_logo);
            } else if (ratioItems.get(position).getPath().contains("Fb")) {
                holder.ic_avatar.setVisibility(View.VISIBLE);
                holder.ic_avatar.setImageResource(R.drawable.ic_facebook_logo);
            } else if (ratioItems.get(position).getPath().contains("Youtube")) {
                holder.ic_avatar.setVisibility(View.VISIBLE);
                holder.ic_avatar.setImageResource(R.drawable.ic_youtube_logo);
            } else if (ratioItems.get(position).getPath().contains("Twitter")) {
                holder.ic_avatar.setVisibility(View.VISIBLE);
                holder.ic_avatar.setImageResource(R.drawable.ic_twitter_logo);
            } else {
                holder.ic_avatar.setVisibility(View.GONE);
            }

            if (selectedRatio == position) {
                holder.view_item_crop.setBackgroundResource(R.drawable.stroke_item_ratio_select);
            } else {
                holder.view_item_crop.setBackgroundResource(R.drawable.stroke_item_ratio_default);
            }
            // w is applied as the height, h as the width
            float SIZE = 0f;
            float w = 0f;
            float h = 0f;
            // The shorter side gets SIZE and the other side grows by the ratio, and the swap below
            // makes the box match its shape. If SIZE is 100 px, 16:9 gives a box 178 wide and 100
            // high, and 9:16 gives 100 wide and 178 high.
            if (ratioItems.get(position).getX() > ratioItems.get(position).getY()) {
                SIZE = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                w = SIZE;
                h = SIZE * ratioItems.get(position).getX() / ratioItems.get(position).getY();

            } else {
                SIZE = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                h = SIZE;
                w = SIZE * ratioItems.get(position).getY() / ratioItems.get(position).getX();

            }
            // The marker entries override the box computed above. Default's 0/0 is a float
            // division giving NaN, with no exception, and is replaced by a box 2 units high and 1
            // wide. Circle gets a square. Free gets a box 1.5 high and 1 wide.
            if (ratioItems.get(position).getX() == 0) {
                SIZE = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                h = SIZE;
                w = SIZE * 2f / 1f;
            } else if (ratioItems.get(position).getX() == RATIO_CIRCLE) {
                SIZE = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                h = SIZE;
                w = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
            } else if (ratioItems.get(position).getX() == RATIO_FREE) {
                SIZE = FragmentCrop.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                h = SIZE;
                w = SIZE * 3f / 2f;
            }
            ViewGroup.LayoutParams params = holder.view_item_crop.getLayoutParams();
            params.height = (int) w;
            params.width = (int) h;
            holder.view_item_crop.setLayoutParams(params);
            holder.view_item_crop.requestLayout();
        }

        @Override
        public int getItemCount() {
            return ratioItems.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView txt_name_ratio;
            public ConstraintLayout view_item_crop;
            public ImageView ic_avatar;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txt_name_ratio = (TextView) itemView.findViewById(R.id.txt_name_ratio);
                view_item_crop = (ConstraintLayout) itemView.findViewById(R.id.view_item_crop);
                ic_avatar = itemView.findViewById(R.id.ic_avatar);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the row has no current position, and tapping the
                // selected row does nothing.
                int position = getAdapterPosition();

                if (position >= 0 && selectedRatio != position) {
                    int oldPosition = selectedRatio;
                    selectedRatio = position;
                    // Both the old and the new row are rebound so the selected stroke moves.
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(position);
                    // The marker x values choose a fixed mode. Every other entry passes x and y as
                    // a custom ratio, so 600:315 becomes a 600:315 crop. The int cast loses
                    // nothing because every listed value is whole.
                    if (ratioItems.get(position).getX() == RATIO_FIT) {
                        cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    } else if (ratioItems.get(position).getX() == RATIO_CIRCLE) {
                        cropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                    } else if (ratioItems.get(position).getX() == RATIO_FREE) {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } else {
                        cropImageView.setCustomRatio((int) ratioItems.get(position).getX(), (int) ratioItems.get(position).getY());
                    }
                }
            }
        }
    }
}
