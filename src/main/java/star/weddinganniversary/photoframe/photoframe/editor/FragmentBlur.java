/*
 * Lets the user apply a shape-based blur to a bitmap and send the result back through a listener.
 * newInstance stores the source bitmap, and onViewCreated runs initViews, which builds a
 * BlurShapeView, sizes it to fit the screen area and adds it to the container. A horizontal list
 * of asset icons picks the blur type, and the seek bar picks the radius. blurRadius and
 * selectedPosition are shared by the listeners and the view. Save draws the blur into a bitmap the
 * size of the source, passes it to the listener and navigates back.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.core.feature.common.device.util.screen.ScreenMetrics;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.blur.BlurShapeView;

public class FragmentBlur extends BaseFragment implements View.OnClickListener {
    /**
     * loadBlurIcons builds blur_1.png through blur_22.png from this count, and the icon list shows
     * one row per path.
     */
    public static final int BLUR_ICON_COUNT = 22;
    public FrameLayout container_blur;
    public SeekBar seek_bar_blur;
    public RecyclerView rv_blur;
    public AdapterSplashItem splash_item;
    public List<String> iconPaths = new ArrayList<>();
    /**
     * The blur type is always position + 1, so the default 0 matches the type 1 that setupBlurView
     * sets.
     */
    public int selectedPosition = 0;

    // Blur
    public BlurShapeView blurShapeView;
    public DisplayMetrics displayMetrics;
    /**
     * Also the seek bar's starting position. BlurSeekListener keeps it at 1 or more.
     */
    public int blurRadius = 70;

    // Data
    public Bitmap bitmap;
    public OnBlurSavedListener listener = null;

    /**
     * The bitmap is held only in a field, not in the arguments. If the framework rebuilds the
     * fragment, bitmap is null and setupBlurView never adds the blur view.
     */
    public static FragmentBlur newInstance(Bitmap source) {
        FragmentBlur fragment = new FragmentBlur();
        fragment.bitmap = source;
        return fragment;
    }

    public FragmentBlur() {
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public FragmentBlur setOnSavedListener(OnBlurSavedListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Fits the image into the area left after taking 210 from the screen height, and centres the
     * view in the container. For example, if the scaled area is 1000x1500 and the image is
     * 2000x1000, imgRate 2 is above viewRate 0.67, so scale is 0.5 and the view becomes 1000x500.
     */
    private void setupBlurView() {
        if (bitmap != null) {
            float imgWidth = (float) bitmap.getWidth();
            float imgHeight = (float) bitmap.getHeight();
            int screenWidth = ScreenMetrics.getScreenWidth(fragmentactivity);
            int screenHeight = ScreenMetrics.getScreenHeight(fragmentactivity);
            int viewWidth = ScreenMetrics.getScaledSize(fragmentactivity, screenWidth);
            int viewHeight = ScreenMetrics.getScaledSize(fragmentactivity, ((screenHeight - 50) - 160));
            float imgRate = imgWidth / imgHeight;
            float viewRate = (float) viewWidth / (float) viewHeight;
            float scale;

            // Fit the image inside the available area, keeping its aspect ratio
            if (imgRate <= viewRate) {
                // A relatively taller image fills the height and its width shrinks. For a
                // 1000x2000 image in a 1000x1500 area, scale is 0.75 and the width is 750.
                scale = (float) viewHeight / imgHeight;
                viewWidth = (int) (imgWidth * scale);
            } else {
                scale = (float) viewWidth / imgWidth;
                viewHeight = (int) (imgHeight * scale);

            }
            // Type 1 matches the highlighted first icon. Clicking an icon later sets position + 1.
            blurShapeView.setBlurType(1);
            blurShapeView.setBitmap(bitmap, scale);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            lp.gravity = Gravity.CENTER;
            // The view is attached only here, so it appears only when a bitmap was given.
            container_blur.addView(blurShapeView, lp);
            // The radius is applied after the bitmap is set and the view is added.
            blurShapeView.setBlurRadius(blurRadius,fragmentactivity);
        }
    }

    private void loadBlurIcons() {
        for (int i = 1; i <= BLUR_ICON_COUNT; i++) {
            iconPaths.add("blur/blur_icon/blur_" + i + ".png");
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the view's bitmap and recycles the view before the base class tears the view
        // down.
        if (blurShapeView != null) {
            blurShapeView.setBitmap(null, 0.0F);
            blurShapeView.recycle();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            this.fragmentactivity.onBackPressed();
        } else if (id == R.id.tv_save && bitmap != null) {
            // The output has the source bitmap's pixel size, not the on-screen size. An instance
            // rebuilt by the framework has no bitmap, so save does nothing on it.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // ARGB_8888 uses 4 bytes per pixel, so a 4000x3000 source takes 48,000,000 bytes here.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Draw blurShapeView
            blurShapeView.drawBlur(canvas);

            // Without a listener the result is dropped and the screen stays open.
            if (listener != null) {
                listener.onBlurSaved(result);
                fragmentactivity.onBackPressed();
            }
        }
    }

    public interface OnBlurSavedListener {
        void onBlurSaved(Bitmap blurred);
    }
    /**
     * The order matters. The icons load before the adapter is set, so it sees all 22.
     * blurShapeView exists before setupBlurView uses it. The seek bar listener is attached last,
     * so the initial progress of 70 does not go through BlurSeekListener.
     */
    private void initViews(View view) {
        loadBlurIcons();
        displayMetrics = new DisplayMetrics();
        fragmentactivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        blurShapeView = new BlurShapeView(fragmentactivity);
        container_blur=(FrameLayout) view.findViewById(R.id.container_blur);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        seek_bar_blur=(SeekBar)view.findViewById(R.id.seek_bar_blur);
        rv_blur=(RecyclerView) view.findViewById(R.id.rv_blur);
        splash_item=new AdapterSplashItem();
        rv_blur.setLayoutManager(new LinearLayoutManager(fragmentactivity, RecyclerView.HORIZONTAL, false));
        rv_blur.setAdapter(splash_item);
        setupBlurView();
        seek_bar_blur.setProgress(blurRadius);
        seek_bar_blur.setMax(100);
        seek_bar_blur.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Records the radius on every move, but only pushes it to the view when the drag ends, so the
     * blur is not redrawn during the drag. Dragging to 0 stores 1.
     */
    public class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurRadius = progress;
            if (progress < 1) {
                blurRadius = 1;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            blurShapeView.setBlurRadius(blurRadius,fragmentactivity);
        }
    }

    /**
     * Shows each icon path as an image loaded from the app's assets, with the selected row marked.
     */
    public class AdapterSplashItem extends RecyclerView.Adapter<AdapterSplashItem.MyViewHolder> {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(FragmentBlur.this.fragmentactivity).inflate(R.layout.splash_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            StringBuilder stringBuilder=Outline.startBuilder("file:///android_asset/");
            stringBuilder.append(iconPaths.get(position));
            Glide.with(FragmentBlur.this.fragmentactivity).asBitmap().load(stringBuilder.toString()).into(holder.img_splash);
            // Only the row at selectedPosition shows its marker. Every other row hides it with
            // GONE.
            holder.view_selected.setVisibility(FragmentBlur.this.selectedPosition == position ? View.VISIBLE : View.GONE);

        }

        @Override
        public int getItemCount() {
            return iconPaths.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView img_splash;
            public View view_selected;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                img_splash = (ImageView) itemView.findViewById(R.id.img_splash);
                view_selected=itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns a negative value when the row has no current
                // position, and the check skips that case. Tapping the already selected row does
                // nothing.
                int position = getAdapterPosition();

                if (position >= 0 && position != selectedPosition) {
                    int oldPosition = selectedPosition;
                    selectedPosition = position;
                    // Both rows are rebound so the marker moves from the old row to the new one.
                    notifyItemChanged(position);
                    notifyItemChanged(oldPosition);
                    blurShapeView.setBlurType(selectedPosition + 1);
                }
            }
        }
    }
}
