/*
 * An editor screen that applies a splash effect to one bitmap and returns the result through a
 * callback. The bitmap comes only from newInstance. onViewCreated builds the icon list, a
 * horizontal icon strip and a SplashShapeView sized to fit the screen. Taps in the strip and on
 * the style button change the view's icon index and shape style, and save draws the view into a
 * new bitmap as large as the source. splashView, selectedIndex and iconPaths are shared between
 * the fragment and its adapter, and onDestroyView releases the view.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.app.ProgressDialog;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.core.feature.common.device.util.screen.ScreenMetrics;
import star.weddinganniversary.photoframe.photoframe.core.editor.common.dialog.CustomProgressDialog;
import star.weddinganniversary.photoframe.photoframe.phototree.ui.view.splash.SplashShapeView;

public class FragmentSplashPhoto extends BaseFragment implements View.OnClickListener {
    public AdapterSplashItem adapter_splash_item;
    public FrameLayout container_splash;
    /**
     * Number of icon assets. loadIconPaths builds names splash_1 to splash_22 from it, so it must
     * match the files in the assets folder.
     */
    public final int iconCount = 22;
    public final int styleOne = 1;
    public final int styleTwo = 2;
    public final int styleThree = 3;
    public ImageView img_style;
    public  SplashShapeView splashView;
    public SaveCallback listener = null;
    public SplashShapeView.ShapeStyle shapeStyle;
    public DisplayMetrics displayMetrics;
    public ProgressDialog progressDialog;
    public RecyclerView rv_splash;
    public Bitmap sourceBitmap;
    /**
     * Holds 1, 2 or 3. cycleStyle rotates it, and applyStyle maps it to B_W, MOSAIC or POLKA_DOT.
     */
    public int styleMode = 1;
    public List<String> iconPaths = new ArrayList<>();
    /**
     * Zero-based position in the icon strip. The view's icon index is one higher, so position 0
     * shows splash_1.
     */
    public int selectedIndex = 0;

    /**
     * The bitmap is kept only in a field, not in the arguments.
     */
    public static FragmentSplashPhoto newInstance(Bitmap bitmap) {
        FragmentSplashPhoto fragmentSplashPhoto = new FragmentSplashPhoto();
        fragmentSplashPhoto.sourceBitmap = bitmap;
        return fragmentSplashPhoto;
    }

    /**
     * Fits the bitmap's aspect ratio into the screen width and the screen height less 50 and 160
     * px, both passed through ScreenMetrics.getScaledSize.
     */
    private void addSplashView() {
        if (this.sourceBitmap != null) {
            this.splashView = new SplashShapeView(this.fragmentactivity);
            int width = this.sourceBitmap.getWidth();
            int height = this.sourceBitmap.getHeight();
            int screenWidth = ScreenMetrics.getScreenWidth(this.fragmentactivity);
            int screenHeight = ScreenMetrics.getScreenHeight(this.fragmentactivity);
            int viewWidth = ScreenMetrics.getScaledSize(this.fragmentactivity, screenWidth);
            int viewHeight = ScreenMetrics.getScaledSize(this.fragmentactivity, screenHeight - 50 - 160);
            float scale = (float) viewWidth;
            float imageHeight = (float) height;
            float imageWidth = (float) width;
            // Fit the bitmap into the available area; scale starts as the view width and ends up
            // as the scale factor
            if (((float) width) / ((float) height) <= scale / ((float) viewHeight)) {
                float heightScale = ((float) viewHeight) / imageHeight;
                viewWidth = (int) (heightScale * imageWidth);
                scale = heightScale;
            } else {
                scale = scale / imageWidth;
                viewHeight = (int) (imageHeight * scale);
            }
            // Icon 1 matches the initial selectedIndex of 0, so the highlighted strip item and the
            // view agree.
            this.splashView.setIconIndex(1);
            this.splashView.setImage(this.sourceBitmap, scale);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            // Centres the fitted box in the container.
            layoutParams.gravity = Gravity.CENTER;
            this.container_splash.addView(this.splashView, layoutParams);
        }
    }

    /**
     * Rotates 1→2→3→1. It then calls applyStyle, so shapeStyle matches the new mode before it is
     * pushed into the view.
     */
    private void cycleStyle() {
        if (this.styleMode == 1) {
            this.styleMode = 2;
        } else if (this.styleMode == 2) {
            this.styleMode = 3;
        } else if (this.styleMode == 3) {
            this.styleMode = 1;
        }
        applyStyle();
        this.splashView.setStyleMode(this.shapeStyle);
    }

    /**
     * Sets the button icon and shapeStyle together. Any styleMode outside 1–3 leaves both
     * unchanged.
     */
    private void applyStyle() {
        if (this.styleMode == 1) {
            this.img_style.setImageResource(R.drawable.ic_splash_style_1);
            this.shapeStyle = SplashShapeView.ShapeStyle.B_W;
        } else if (this.styleMode == 2) {
            this.img_style.setImageResource(R.drawable.ic_splash_style_2);
            this.shapeStyle = SplashShapeView.ShapeStyle.MOSAIC;
        } else if (this.styleMode == 3) {
            this.img_style.setImageResource(R.drawable.ic_splash_style_3);
            this.shapeStyle = SplashShapeView.ShapeStyle.POLKA_DOT;
        }
    }

    private void loadIconPaths() {
        for (int i = 1; i <= iconCount; i++) {
            this.iconPaths.add("splash/splash_icon/splash_" + i + ".png");
        }
    }

    /**
     * The splash view is released before super.onDestroyView. It is null when no bitmap was
     * supplied.
     */
    public void onDestroyView() {
        if (this.splashView != null) {
            this.splashView.release();
        }
        super.onDestroyView();
    }

    public void onClick(View view) {
        // An instance rebuilt by the framework has no picture and no splashView, so only back
        // works on it.
        if (this.splashView == null && view.getId() != R.id.img_back) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_back:
                this.fragmentactivity.onBackPressed();
                return;
            case R.id.img_change:
                // Reapplies the icon that is already selected; the index stays one more than the
                // strip position.
                this.splashView.setIconIndex(this.selectedIndex + 1);
                return;
            case R.id.img_style:
                cycleStyle();
                return;
            case R.id.tv_save:
                // The output matches the source bitmap's pixel size rather than the fitted
                // on-screen size. ARGB_8888 keeps transparency.
                Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                this.splashView.drawTo(new Canvas(result));
                // With no callback the rendered bitmap is dropped and the screen stays open.
                if (this.listener != null) {
                    this.listener.onImageSaved(result);
                    this.fragmentactivity.onBackPressed();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void initViews(View view) {
        loadIconPaths();
        this.progressDialog = CustomProgressDialog.create(this.fragmentactivity, this.fragmentactivity.getString(R.string.Please));
        this.displayMetrics = new DisplayMetrics();
        this.fragmentactivity.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.img_change).setOnClickListener(this);
        this.container_splash = (FrameLayout) view.findViewById(R.id.container_splash);
        this.img_style = (ImageView) view.findViewById(R.id.img_style);
        this.img_style.setOnClickListener(this);
        this.rv_splash = (RecyclerView) view.findViewById(R.id.rv_splash);
        this.adapter_splash_item = new AdapterSplashItem();
        // false keeps the normal item order.
        this.rv_splash.setLayoutManager(new LinearLayoutManager(this.fragmentactivity, LinearLayoutManager.HORIZONTAL, false));
        this.rv_splash.setAdapter(this.adapter_splash_item);
        addSplashView();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_splash_photo, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    public FragmentSplashPhoto setSaveCallback(SaveCallback saveCallback) {
        this.listener = saveCallback;
        return this;
    }

    public interface SaveCallback {
        void onImageSaved(Bitmap bitmap);
    }

    public class AdapterSplashItem extends RecyclerView.Adapter<AdapterSplashItem.MyViewHolder> {
        public AdapterSplashItem() {
        }

        public void onBindViewHolder(MyViewHolder holder, int position) {
            String path = "file:///android_asset/" + iconPaths.get(position);
            Glide.with(fragmentactivity)
                    .asBitmap()
                    .load(path)
                    .into(holder.img_splash);

            // Only the row at selectedIndex shows the marker. Because rows are recycled, GONE must
            // be set explicitly on every other row.
            holder.view_selected.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(fragmentactivity).inflate(R.layout.splash_item, viewGroup, false));
        }

        public int getItemCount() {
            return iconPaths.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView img_splash;
            public View view_selected;
            public MyViewHolder(View view) {
                super(view);
                img_splash = (ImageView) view.findViewById(R.id.img_splash);
                view_selected = view.findViewById(R.id.view_selected);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 (NO_POSITION) while the holder is unbound or a
                // layout update is pending. Those taps are ignored, as are taps on the row already
                // selected and taps on an instance rebuilt without its picture.
                int pos = getAdapterPosition();
                if (pos >= 0 && pos != selectedIndex && splashView != null) {
                    int oldIndex = selectedIndex;
                    selectedIndex = pos;
                    // Both the new row and the previous row are rebound, so the marker moves
                    // without redrawing the whole list.
                    notifyItemChanged(pos);
                    notifyItemChanged(oldIndex);
                    splashView.setIconIndex(pos + 1);
                }
            }
        }
    }
}
