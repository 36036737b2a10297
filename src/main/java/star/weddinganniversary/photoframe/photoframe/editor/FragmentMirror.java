/*
 * Runs a mirror-effect photo editor. The user picks a 2D layout, a 3D overlay or an aspect ratio
 * from a horizontal list, and an inner custom view redraws the source bitmap as mirrored tiles.
 * bindViews wires the tabs and the list, then setupMirrorView creates the MirrorView inside
 * container_mirror and applies the selected ratio. Each ratio, layout or bar-height change goes
 * through MirrorView.resize, which rebuilds the flip matrices, the split rectangles, the source
 * crops and the 21 tiles, in that order. Touch drags pan the current tile's source crop. Saving
 * snapshots layout_mirror to a temporary file, decodes it back and hands it to a MirrorCallback
 * before closing the screen.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;

/**
 * Keeps a separate selected index for each mode, so switching tabs restores each list's highlight.
 * Its three flip matrices are passed to every tile MirrorView builds and are reset in place on
 * each resize.
 */
public class FragmentMirror extends BaseFragment implements View.OnClickListener {
    /**
     * COUNT_2D_ITEMS bounds the 2D loop in loadModeItems with a strict less-than, so that loop
     * yields paths m1 to m14. COUNT_3D_ITEMS seeds total3dFrames and equals the 24 entries of
     * mirror3dResIds.
     */
    public static final int COUNT_2D_ITEMS = 15;
    public static final int COUNT_3D_ITEMS = 24;
    /**
     * The RATIO_INDEX values are positions in ratios and the branch keys of setRatio.
     * RATIO_INDEX_5 is 1:1, the starting selection, and the reference for the ratioChanged flag
     * passed on save.
     */
    public static final int RATIO_INDEX_0 = 0;
    public static final int RATIO_INDEX_1 = 1;
    public static final int RATIO_INDEX_2 = 2;
    public static final int RATIO_INDEX_3 = 3;
    public static final int RATIO_INDEX_4 = 4;
    public static final int RATIO_INDEX_5 = 5;
    public static final int RATIO_INDEX_6 = 6;
    public static final int RATIO_INDEX_7 = 7;
    public AdapterMirrorItem adapter_mirror_item;
    public AdapterRatioItem adapter_ratio_item;
    public RelativeLayout container_mirror;
    /**
     * Set to 140 dp in pixels by setupMirrorView. It is subtracted from the view height when
     * MirrorView fits the bitmap for frame 0, so it must be set before a MirrorView is
     * constructed.
     */
    public float bottomReservePx;
    /**
     * When non-null, onDraw mirrors this bitmap instead of sourceBitmap. Crops and pan limits
     * still use sourceBitmap's size, which is read when MirrorView is created.
     */
    public Bitmap userBitmap;
    public MirrorView mirrorView;
    public RelativeLayout layout_bottom;
    public RelativeLayout layout_mirror;
    public RelativeLayout layout_top;
    public RecyclerView rv_mirror;
    /**
     * Window size in pixels. The mirror's usable height is computed as screenHeight minus the
     * current top and bottom bar heights, and touch halves are judged against half of these
     * values.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Supplied by newInstance. It must be non-null before a MirrorView is constructed, because
     * that view's field initializers read its width and height.
     */
    public Bitmap sourceBitmap;
    public TextView txt_2d;
    public TextView txt_3d;
    public TextView txt_ratio;
    public float topReservePx;

    /**
     * Backing list of AdapterMirrorItem, holding relative asset paths. loadModeItems clears and
     * refills it on each switch to 2D or 3D mode.
     */
    public ArrayList<String> assetPaths = new ArrayList<>();

    /**
     * currentMode picks which list loadModeItems shows and which selected index the mirror adapter
     * reads and writes.
     */
    public final int MODE_2D = 1;
    public final int MODE_3D = 2;
    public final int MODE_RATIO = 3;
    public int currentMode = MODE_2D;

    /**
     * Highlighted position per mode. selected2dIndex + 1 is the tile index passed to set2dMirror,
     * while selected3dIndex goes to set3dMirror unchanged and indexes mirror3dResIds directly.
     */
    public int selected2dIndex = 0;
    public int selected3dIndex = 0;
    public int selectedRatioIndex = RATIO_INDEX_5;

    public int total3dFrames = COUNT_3D_ITEMS;
    public int defaultBlockSize = 16;
    public int ratioEntryCount = 11;
    public int ratioBtnLayoutHeight = -1;

    /**
     * One drawable per 3D list position, decoded by set3dMirror through decodeIntoBuffer.
     * Neighbouring positions share drawables: positions 0 and 1 both use mirror_3d_1, positions 16
     * to 19 use mirror_3d_9, and positions 20 to 23 use mirror_3d_10.
     */
    public int[] mirror3dResIds = new int[]{
            R.drawable.mirror_3d_1, R.drawable.mirror_3d_1,
            R.drawable.mirror_3d_2, R.drawable.mirror_3d_2,
            R.drawable.mirror_3d_3, R.drawable.mirror_3d_3,
            R.drawable.mirror_3d_4, R.drawable.mirror_3d_4,
            R.drawable.mirror_3d_5, R.drawable.mirror_3d_5,
            R.drawable.mirror_3d_6, R.drawable.mirror_3d_6,
            R.drawable.mirror_3d_7, R.drawable.mirror_3d_7,
            R.drawable.mirror_3d_8, R.drawable.mirror_3d_8,
            R.drawable.mirror_3d_9, R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_9, R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_10, R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_10, R.drawable.mirror_3d_10
    };

    /**
     * {width, height} pairs in the same order as setRatio's branches, so position i in the ratio
     * list and setRatio(i) agree. For example, position 9 is 16:9 in both.
     */
    public int[][] ratios = {new int[]{1, 2}, new int[]{9, 16}, new int[]{2, 3}, new int[]{3, 4}, new int[]{4, 5}, new int[]{1, 1}, new int[]{5, 4}, new int[]{4, 3}, new int[]{3, 2}, new int[]{16, 9}, new int[]{2, 1}};

    public View view_line_2d;
    public View view_line_3d;
    public View view_line_ratio;

    /**
     * Pixel shift added to the top edge of the frame in all three layout methods; a positive value
     * moves the whole mirror down.
     */
    public int verticalOffset = 0;
    /**
     * MirrorView.resetMatrices rebuilds these for the current view size. The horizontal flip maps
     * x to width − x, the vertical flip maps y to height − y, and the combined flip does both.
     * identityMatrix is left as identity here and is used for tiles that repeat the crop without
     * flipping.
     */
    public Matrix flipHorizontalMatrix = new Matrix();
    public Matrix flipVerticalMatrix = new Matrix();
    public Matrix flipBothMatrix = new Matrix();
    public Matrix identityMatrix = new Matrix();
    public int defaultRatioIndex = RATIO_INDEX_5;

    /**
     * Aspect ratio of the whole mirror frame, written by setRatio. The starting 16:16 equals 1:1,
     * which is what the first MirrorView layout uses before setupMirrorView calls setRatio.
     */
    public float ratioWidth = 16.0f;
    public float ratioHeight = 16.0f;

    /**
     * Receives the saved image. When it is null, saving still writes the file but neither delivers
     * it nor closes the screen.
     */
    public MirrorCallback callback = null;

    public FragmentMirror() {
    }

    private void updateModeTabs() {
        // colorSelected (white) goes to the two inactive tabs and colorNormal to the active one.
        // Only the active tab's underline is made visible.
        int colorSelected = ContextCompat.getColor(fragmentactivity, R.color.white);
        int colorNormal = ContextCompat.getColor(fragmentactivity, R.color.colorButtonNormal);
        if (this.currentMode == MODE_2D) {
            this.txt_2d.setTextColor(colorNormal);
            this.txt_3d.setTextColor(colorSelected);
            this.txt_ratio.setTextColor(colorSelected);
            this.view_line_2d.setVisibility(View.VISIBLE);
            this.view_line_3d.setVisibility(View.GONE);
            this.view_line_ratio.setVisibility(View.GONE);
        } else if (this.currentMode == MODE_3D) {
            this.txt_2d.setTextColor(colorSelected);
            this.txt_3d.setTextColor(colorNormal);
            this.txt_ratio.setTextColor(colorSelected);
            this.view_line_2d.setVisibility(View.GONE);
            this.view_line_3d.setVisibility(View.VISIBLE);
            this.view_line_ratio.setVisibility(View.GONE);
        } else if (this.currentMode == MODE_RATIO) {
            this.txt_2d.setTextColor(colorSelected);
            this.txt_3d.setTextColor(colorSelected);
            this.txt_ratio.setTextColor(colorNormal);
            this.view_line_2d.setVisibility(View.GONE);
            this.view_line_3d.setVisibility(View.GONE);
            this.view_line_ratio.setVisibility(View.VISIBLE);
        }
        // The list's adapter is swapped after the tab visuals, so the bottom list follows
        // currentMode.
        loadModeItems();
    }

    private void setupMirrorView() {
        DisplayMetrics metrics = new DisplayMetrics();
        // DisplayMetrics provides the size first. Display.getSize is used only as a fallback when
        // either metric is zero or negative.
        fragmentactivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        Display defaultDisplay = ((WindowManager)fragmentactivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int displayWidth = point.x;
        int displayHeight = point.y;
        float screenDensity = metrics.density;
        // These are 92 dp and 140 dp converted to pixels; at density 3.0 they are 276 and 420.
        this.topReservePx = 92.0f * screenDensity;
        this.bottomReservePx = screenDensity * 140.0f;
        if (this.screenWidth <= 0) {
            this.screenWidth = displayWidth;
        }
        if (this.screenHeight <= 0) {
            this.screenHeight = displayHeight;
        }
        // The bar heights are whatever the bars report at this moment. The layout-change listener
        // registered later in bindViews calls resize again with fresh heights whenever
        // layout_bottom is laid out.
        int usableHeight = this.screenHeight - this.layout_top.getHeight() - this.layout_bottom.getHeight();
        // MirrorView reads sourceBitmap's size in its field initializers, so no view is created
        // without a bitmap.
        if (this.sourceBitmap != null) {
            this.mirrorView = new MirrorView(fragmentactivity, this.screenWidth, usableHeight);
            this.container_mirror.addView(this.mirrorView);
            // Applies the stored ratio, index 5 (1:1) unless another was chosen, and lays the view
            // out for it.
            setRatio(this.selectedRatioIndex);
        }
    }

    private void loadModeItems() {
        if (this.currentMode == MODE_2D) {
            this.assetPaths.clear();
            // Builds m1.png to m14.png, because i starts at 1 and stops below 15.
            for (int i = 1; i < COUNT_2D_ITEMS; i++) {
                this.assetPaths.add("mirror/mirror1/m" + i + ".png");
            }
            this.rv_mirror.setAdapter(this.adapter_mirror_item);
            this.adapter_mirror_item.notifyDataSetChanged();
        } else if (this.currentMode == MODE_3D) {
            this.assetPaths.clear();
            // Builds 24 paths, mirror_3d_1 to mirror_3d_24, one per entry of mirror3dResIds, so a
            // single list position indexes both the thumbnail and the drawable.
            for (int i = 1; i <= 24; i++) {
                this.assetPaths.add("mirror/mirror_3d/mirror_3d_" + i + ".png");
            }
            this.rv_mirror.setAdapter(this.adapter_mirror_item);
            this.adapter_mirror_item.notifyDataSetChanged();
        } else {
            this.rv_mirror.setAdapter(this.adapter_ratio_item);
            this.adapter_ratio_item.notifyDataSetChanged();
        }
    }

    /**
     * Shows one chip per entry of ratios, each sized to its own aspect. Tapping a chip stores the
     * index and calls setRatio.
     */
    public class AdapterRatioItem extends RecyclerView.Adapter<AdapterRatioItem.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FragmentMirror.this.fragmentactivity).inflate(R.layout.ratio_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            // A first value of 0 shows "Default", 100 shows the circle string, and anything else
            // shows "w:h"; for example, {16, 9} shows "16:9".
            String caption = ratios[position][0] == 0 ? "Default" : ratios[position][0] == 100 ? FragmentMirror.this.fragmentactivity.getString(R.string.circle) : ratios[position][0] + ":" + ratios[position][1];
            myViewHolder.txt_ratio.setText(caption);
            if (FragmentMirror.this.selectedRatioIndex == position) {
                myViewHolder.txt_ratio.setBackgroundResource(R.drawable.stroke_item_ratio_select);
            } else {
                myViewHolder.txt_ratio.setBackgroundResource(R.drawable.stroke_item_ratio_default);
            }
            // Landscape entries fix the height at the _40sdp dimension and scale the width; all
            // others fix the width and scale the height. With the dimension at 80 px, {16, 9}
            // gives 142 × 80 after truncation, {9, 16} gives 80 × 142 and {1, 1} gives 80 × 80.
            float width = 0.0f;
            float height = 0.0f;
            if (ratios[position][0] > ratios[position][1]) {
                height = FragmentMirror.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                width = ((float) ratios[position][0]) * height / ((float) ratios[position][1]);
            } else {
                width = FragmentMirror.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                height = ((float) ratios[position][1]) * width / ((float) ratios[position][0]);
            }
            // The two special first values override the size computed above: 0 produces a 1:2 chip
            // and 100 a square one, both based on _40sdp.
            if (ratios[position][0] == 0) {
                width = FragmentMirror.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                height = (width * 2.0f) / 1.0f;
            } else if (ratios[position][0] == 100) {
                height = FragmentMirror.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
                width = FragmentMirror.this.fragmentactivity.getResources().getDimension(R.dimen._40sdp);
            }
            // New layout params are applied to every bound chip, because recycled holders still
            // carry the size of whatever entry they showed before.
            ViewGroup.LayoutParams params = myViewHolder.txt_ratio.getLayoutParams();
            params.height = (int) height;
            params.width = (int) width;
            myViewHolder.txt_ratio.setLayoutParams(params);
            myViewHolder.txt_ratio.requestLayout();
        }

        @Override
        public int getItemCount() {
            return ratios.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView txt_ratio;

            public MyViewHolder(View view) {
                super(view);
                this.txt_ratio = (TextView) view.findViewById(R.id.txt_ratio);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Position −1, reported while an update is pending, is ignored, and so is a tap on
                // the chip that is already selected. Otherwise both the new and the old chip are
                // rebound, so only one shows the selected stroke.
                int itemPosition = getAdapterPosition();
                if (itemPosition >= 0 && itemPosition != FragmentMirror.this.selectedRatioIndex) {
                    int previousIndex = FragmentMirror.this.selectedRatioIndex;
                    FragmentMirror.this.selectedRatioIndex = itemPosition;
                    AdapterRatioItem.this.notifyItemChanged(itemPosition);
                    AdapterRatioItem.this.notifyItemChanged(previousIndex);
                    FragmentMirror.this.setRatio(itemPosition);
                }
            }
        }
    }

    /**
     * Serves both the 2D and the 3D lists from assetPaths. It marks the item whose position equals
     * the current mode's selected index.
     */
    public class AdapterMirrorItem extends RecyclerView.Adapter<AdapterMirrorItem.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(FragmentMirror.this.fragmentactivity).inflate(R.layout.mirror_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
            Glide.with(FragmentMirror.this.fragmentactivity).asBitmap().load("file:///android_asset/" + FragmentMirror.this.assetPaths.get(position))
                    .into(myViewHolder.img_mirror);
            if (FragmentMirror.this.currentMode == MODE_2D) {
                myViewHolder.view_selected.setVisibility(FragmentMirror.this.selected2dIndex == position ? View.VISIBLE : View.GONE);
            } else if (FragmentMirror.this.currentMode == MODE_3D) {
                myViewHolder.view_selected.setVisibility(FragmentMirror.this.selected3dIndex == position ? View.VISIBLE : View.GONE);
            } else if (FragmentMirror.this.currentMode == MODE_RATIO) {
                myViewHolder.view_selected.setVisibility(FragmentMirror.this.selectedRatioIndex == position ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return FragmentMirror.this.assetPaths.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView img_mirror;
            public View view_selected;

            public MyViewHolder(View view) {
                super(view);
                this.img_mirror = (ImageView) view.findViewById(R.id.img_mirror);
                this.view_selected = view.findViewById(R.id.view_selected);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int itemPosition = getAdapterPosition();
                // getAdapterPosition returns -1 while an update is pending. Such a tap is ignored.
                if (itemPosition < 0) {
                    return;
                }
                int previousIndex = 0;
                if (FragmentMirror.this.currentMode == MODE_2D) {
                    previousIndex = FragmentMirror.this.selected2dIndex;
                    FragmentMirror.this.selected2dIndex = itemPosition;
                    // 2D positions are shifted by one because tile 0 is the plain fitted bitmap;
                    // position 0 selects tile 1 and position 13 selects tile 14.
                    FragmentMirror.this.set2dMirror(FragmentMirror.this.selected2dIndex + 1);
                } else if (FragmentMirror.this.currentMode == MODE_3D) {
                    previousIndex = FragmentMirror.this.selected3dIndex;
                    FragmentMirror.this.selected3dIndex = itemPosition;
                    // 3D positions go in unshifted, and set3dMirror maps each one to a tile and to
                    // an overlay drawable.
                    FragmentMirror.this.set3dMirror(FragmentMirror.this.selected3dIndex);
                }
                // Both the new and the previous item are rebound so the selection marker moves.
                AdapterMirrorItem.this.notifyItemChanged(itemPosition);
                AdapterMirrorItem.this.notifyItemChanged(previousIndex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                fragmentactivity.onBackPressed();
                break;
            case R.id.tv_save:
                // Enabling the drawing cache on layout_mirror snapshots everything that view
                // currently draws, including the mirror and its overlay.
                this.layout_mirror.setDrawingCacheEnabled(true);
                Bitmap bitmap = this.layout_mirror.getDrawingCache();
                // pathtoSave already ends in "Tempphoto", so the file lands in a Tempphoto folder
                // inside it. The millisecond timestamp keeps the names of successive saves
                // distinct.
                File folder = new File(pathtoSave(fragmentactivity) + "/Tempphoto");
                folder.mkdirs();
                File imageFile = new File(folder, "img_mirror" + System.currentTimeMillis() + ".jpg");
                String filePath = imageFile.getPath();
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                try {
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    // try-with-resources closes the stream. A failure is only printed, and the
                    // finally block switches the drawing cache off either way.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, fileOutputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.layout_mirror.setDrawingCacheEnabled(false);
                }
                // The image is read back from disk rather than taken from the cache. If the write
                // failed, decodeFile returns null and that null is what reaches the callback.
                Bitmap result = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
                if (this.callback != null) {
                    // ratioChanged is true for any ratio other than index 5 (1:1). With a
                    // callback, the temporary file is deleted and the fragment closes; without
                    // one, the method returns and the file stays on disk.
                    this.callback.onResult(result, this.selectedRatioIndex != RATIO_INDEX_5);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    fragmentactivity.onBackPressed();
                    return;
                }
                return;
            // Each tab button acts only when its mode is not already active, so repeated taps do
            // not reload the list.
            case R.id.btn_mirror2d:
                if (this.currentMode != MODE_2D) {
                    this.currentMode = MODE_2D;
                    updateModeTabs();
                    return;
                }
                return;
            case R.id.btn_mirror3d:
                if (this.currentMode != MODE_3D) {
                    this.currentMode = MODE_3D;
                    updateModeTabs();
                    return;
                }
                return;
            case R.id.btn_mirror_ratio:
                if (this.currentMode != MODE_RATIO) {
                    this.currentMode = MODE_RATIO;
                    updateModeTabs();
                    break;
                }
                break;
        }
    }

    /**
     * From API 29, the app-specific external folder is used when storage is mounted and internal
     * files otherwise. Below 29, a mounted volume gets the public Pictures folder, falling back to
     * the volume root if building that path throws, and internal files are used otherwise. Every
     * returned path ends in "Tempphoto".
     */
    private static String pathtoSave(Context context) {
        String state = Environment.getExternalStorageState();
        if (Build.VERSION.SDK_INT >= 29) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Tempphoto";
            }
            return context.getFilesDir() + File.separator + "Tempphoto";
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Tempphoto";
            } catch (Exception unused) {
                return Environment.getExternalStorageDirectory() + File.separator + "Tempphoto";
            }
        } else {
            return context.getFilesDir() + File.separator + "Tempphoto";
        }
    }

    /**
     * Stores the bitmap that MirrorView will mirror; setupMirrorView creates the view only when
     * that bitmap is non-null.
     */
    public static FragmentMirror newInstance(Bitmap bitmap) {
        FragmentMirror fragmentMirror = new FragmentMirror();
        fragmentMirror.sourceBitmap = bitmap;
        return fragmentMirror;
    }

    // Decodes the overlay drawable, reusing the existing overlay bitmap's memory when possible.
    private void decodeIntoBuffer(int mirror3dResId) {
        // With no reusable bitmap, a bounds-only decode learns the drawable's size, and an
        // ARGB_8888 bitmap of that size is allocated to decode into. inMutable stays set on the
        // same options object for the real decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (this.mirrorView.decodedBitmap == null || this.mirrorView.decodedBitmap.isRecycled()) {
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            BitmapFactory.decodeResource(getResources(), mirror3dResId, options);
            this.mirrorView.decodedBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // inBitmap asks BitmapFactory to decode into the existing memory. If that throws, the old
        // bitmap is recycled and the drawable is decoded into a fresh allocation.
        options.inBitmap = this.mirrorView.decodedBitmap;
        try {
            this.mirrorView.decodedBitmap = BitmapFactory.decodeResource(getResources(), mirror3dResId, options);
        } catch (Exception unused) {
            if (this.mirrorView.decodedBitmap != null && !this.mirrorView.decodedBitmap.isRecycled()) {
                this.mirrorView.decodedBitmap.recycle();
            }
            this.mirrorView.decodedBitmap = BitmapFactory.decodeResource(getResources(), mirror3dResId);
        }
    }

    /**
     * For example, index 0 gives tile 1, index 5 gives tile 2, index 16 gives tile 16 and index 21
     * gives tile 17.
     */
    public void set3dMirror(int index) {
        // showOverlay makes onDraw paint decodedBitmap over the current tile's destRect.
        this.mirrorView.showOverlay = true;
        // Items 16-19 use their own tile layout, items from 20 reuse 16-19, the rest alternate between layouts 1 and 2.
        if (index > 15 && index < 20) {
            this.mirrorView.setFrameIndex(index);
        } else if (index > 19) {
            this.mirrorView.setFrameIndex(index - 4);
        } else if (index % 2 == 0) {
            this.mirrorView.setFrameIndex(1);
        } else {
            this.mirrorView.setFrameIndex(2);
        }
        // resize rebuilds the tiles without posting a redraw. The postInvalidate below runs only
        // after the overlay is decoded, so the new tile and its overlay appear in the same frame.
        this.mirrorView.resize(this.screenWidth, this.screenHeight - this.layout_top.getHeight() - this.layout_bottom.getHeight(), false);
        decodeIntoBuffer(this.mirror3dResIds[index]);
        this.mirrorView.postInvalidate();
    }

    /**
     * The overlay is switched off but decodedBitmap stays allocated, so a later set3dMirror can
     * decode into the same memory.
     */
    public void set2dMirror(int index) {
        this.mirrorView.setFrameIndex(index);
        this.mirrorView.showOverlay = false;
        this.mirrorView.resize(this.screenWidth, this.screenHeight - this.layout_top.getHeight() - this.layout_bottom.getHeight(), true);
    }

    /**
     * Each branch matches the same entry of ratios. An index outside 0 to 10 keeps the previous
     * ratio but still lays the view out again.
     */
    public void setRatio(int index) {
        if (index == RATIO_INDEX_0) {
            this.ratioWidth = 1.0f;
            this.ratioHeight = 2.0f;
        } else if (index == RATIO_INDEX_1) {
            this.ratioWidth = 9.0f;
            this.ratioHeight = 16.0f;
        } else if (index == RATIO_INDEX_2) {
            this.ratioWidth = 2.0f;
            this.ratioHeight = 3.0f;
        } else if (index == RATIO_INDEX_3) {
            this.ratioWidth = 3.0f;
            this.ratioHeight = 4.0f;
        } else if (index == RATIO_INDEX_4) {
            this.ratioWidth = 4.0f;
            this.ratioHeight = 5.0f;
        } else if (index == RATIO_INDEX_5) {
            this.ratioWidth = 1.0f;
            this.ratioHeight = 1.0f;
        } else if (index == RATIO_INDEX_6) {
            this.ratioWidth = 5.0f;
            this.ratioHeight = 4.0f;
        } else if (index == RATIO_INDEX_7) {
            this.ratioWidth = 4.0f;
            this.ratioHeight = 3.0f;
        } else if (index == 8) {
            this.ratioWidth = 3.0f;
            this.ratioHeight = 2.0f;
        } else if (index == 9) {
            this.ratioWidth = 16.0f;
            this.ratioHeight = 9.0f;
        } else if (index == 10) {
            this.ratioWidth = 2.0f;
            this.ratioHeight = 1.0f;
        }
        // Frame 0 is the plain fitted bitmap with no split, so a ratio change moves it to tile 1,
        // the left/right mirror, where the new ratio takes effect.
        if (this.mirrorView.currentFrame == 0) {
            this.mirrorView.setFrameIndex(1);
        }
        // Passing true posts an invalidate once the new rects and tiles exist.
        this.mirrorView.resize(this.screenWidth, this.screenHeight - this.layout_top.getHeight() - this.layout_bottom.getHeight(), true);
    }

    /**
     * Draws sourceBitmap (or userBitmap) as one of 21 mirror tiles, each combining a source crop,
     * destination rects and flip matrices that the three layout methods and initFrames derive from
     * the current ratio. Optionally it draws a 3D overlay and a frame image on top. Dragging pans
     * the current tile's crop inside the bitmap.
     */
    public class MirrorView extends View {
        /**
         * Optional image drawn over everything else: on frame 0 it covers the fitted bitmap's
         * rect, otherwise the tile's destRect. clearFrameBitmap recycles it.
         */
        public Bitmap frameBitmap;
        /**
         * Set on ACTION_DOWN from the screen halves. moveRect reads them to reverse the drag
         * direction for touches that start on the left or top side.
         */
        public boolean touchInLeftHalf;
        public boolean touchInTopHalf;
        public MirrorTile quadLeftColumnTile;
        public MirrorTile quadBottomLeftTile;
        public MirrorTile quadBottomRightTile;
        public MirrorTile horizontalRepeatTile;
        public MirrorTile verticalRepeatTile;
        public MirrorTile horizontalRotateTile;
        public MirrorTile verticalRotateTile;
        public MirrorTile stripTile;
        public MirrorTile stripSplitTile;
        public MirrorTile stripAlternateTile;
        public MirrorTile stripLeftPairTile;
        public MirrorTile quadDiagonalTile;
        public MirrorTile stripRightPairTile;
        public MirrorTile quadAntiDiagonalTile;
        public MirrorTile leftMirrorTile;
        public MirrorTile rightMirrorTile;
        public MirrorTile topMirrorTile;
        public MirrorTile bottomMirrorTile;
        /**
         * The 3D overlay bitmap, allocated and reused by decodeIntoBuffer.
         */
        public Bitmap decodedBitmap;
        public MirrorTile quadTopLeftTile;
        public MirrorTile quadTopRightTile;
        public float touchX;
        public RectF topLeftRect;
        public float touchY;
        public RectF leftHalfRect;
        public RectF horizontalSourceRect;
        public RectF topHalfRect;
        public RectF verticalSourceRect;
        public RectF topRightRect;
        public RectF quadSourceRect;
        public RectF rightHalfRect;
        public RectF stripSourceRect;
        public RectF bottomHalfRect;
        /**
         * Pan-axis codes set by the layout methods: horizontalMode is 1 or 5, verticalMode 0 or 6,
         * and quadMode 0 or 1. initFrames hands these, or values derived from them, to each tile,
         * and moveRect reads the tile's mode to choose the axis.
         */
        public int horizontalMode;
        public RectF bottomLeftRect;
        public int verticalMode;
        public RectF bottomRightRect;
        public int quadMode;
        public float zoom;
        public RectF horizontalBoundsRect;
        public RectF firstStripRect;
        public RectF verticalBoundsRect;
        public RectF secondStripRect;
        public RectF quadBoundsRect;
        public RectF thirdStripRect;
        public RectF fourthStripRect;
        public Paint paint = new Paint();
        public RectF frameRect = new RectF();
        public int layoutMode = 1;
        public boolean isPanning = false;
        /**
         * Scratch matrices that drawFrame reuses on each draw to combine a tile's flip with
         * viewMatrix without allocating.
         */
        public Matrix matrixA = new Matrix();
        public Matrix matrixB = new Matrix();
        public Matrix matrixC = new Matrix();
        /**
         * Indexed by currentFrame. initFrames refills all 21 slots on every layout.
         */
        public MirrorTile[] tiles = new MirrorTile[21];
        /**
         * resetMatrices resets it to identity, and onDraw sets it on the canvas before each of its
         * drawing steps.
         */
        public Matrix viewMatrix = new Matrix();
        public int currentFrame = 1;
        public boolean showOverlay = false;
        public int activeIndex = -1;
        public Paint overlayPaint = new Paint();
        public boolean redrawPending = false;
        /**
         * Crops and pan clamps are measured in sourceBitmap's pixels, read once when the view is
         * constructed.
         */
        public int bitmapWidth = FragmentMirror.this.sourceBitmap.getWidth();
        public int bitmapHeight = FragmentMirror.this.sourceBitmap.getHeight();
        public int viewWidth;
        public int viewHeight;
        /**
         * Maps the whole bitmap into the area above bottomReservePx. It is used to draw frame 0
         * and to place frameBitmap on that frame.
         */
        public Matrix fitMatrix;

        /**
         * Runs the same steps as resize, in the same order, and then builds fitMatrix.
         */
        public MirrorView(Context context, int width, int height) {
            super(context);
            this.viewWidth = width;
            this.viewHeight = height;
            resetMatrices(width, height);
            layoutTopRects(this.viewWidth, this.viewHeight);
            layoutBottomRects(this.viewWidth, this.viewHeight);
            layoutMainRects(this.viewWidth, this.viewHeight);
            initFrames();
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            float viewW = (float) this.viewWidth;
            float viewH = ((float) this.viewHeight) - FragmentMirror.this.bottomReservePx;
            // The bitmap is scaled to fit the narrower dimension and centred. For a 1080 × 1500
            // view with 420 px reserved and a 2000 × 1000 bitmap, the scale is min(0.54, 1.08) =
            // 0.54, which gives 1080 × 540 shifted down by 270.
            float scale = Math.min(viewW / ((float) this.bitmapWidth), viewH / ((float) this.bitmapHeight));
            if (this.fitMatrix == null) {
                this.fitMatrix = new Matrix();
            }
            this.fitMatrix.reset();
            this.fitMatrix.postScale(scale, scale);
            this.fitMatrix.postTranslate((viewW - (((float) this.bitmapWidth) * scale)) / 2.0f, (viewH - (((float) this.bitmapHeight) * scale)) / 2.0f);
        }

        /**
         * Only stores the index, so callers must resize or invalidate for it to show. It must stay
         * within 0 to 20 because onDraw indexes tiles with it.
         */
        public void setFrameIndex(int frameIndex) {
            this.currentFrame = frameIndex;
        }

        /**
         * Must run after the three layout methods, because every tile is built from the rect and
         * mode fields they just assigned, and after resetMatrices for the flips. Two-part tiles
         * take one crop, two rects and one matrix; four-part tiles take four rects and three
         * matrices, which drawFrame applies to parts B, C and D.
         */
        private void initFrames() {
            this.quadLeftColumnTile = new MirrorTile(4, this.quadSourceRect, this.topLeftRect, this.topLeftRect, this.bottomLeftRect, this.bottomLeftRect, FragmentMirror.this.flipHorizontalMatrix, this.viewMatrix, FragmentMirror.this.flipHorizontalMatrix, this.quadMode, this.quadBoundsRect);
            this.quadDiagonalTile = new MirrorTile(4, this.quadSourceRect, this.topLeftRect, this.bottomRightRect, this.topLeftRect, this.bottomRightRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.viewMatrix, this.quadMode, this.quadBoundsRect);
            this.quadAntiDiagonalTile = new MirrorTile(4, this.quadSourceRect, this.bottomLeftRect, this.topRightRect, this.bottomLeftRect, this.topRightRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.viewMatrix, this.quadMode, this.quadBoundsRect);
            this.quadTopLeftTile = new MirrorTile(4, this.quadSourceRect, this.topLeftRect, this.topLeftRect, this.topLeftRect, this.topLeftRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipVerticalMatrix, FragmentMirror.this.flipBothMatrix, this.quadMode, this.quadBoundsRect);
            // Derived modes: quadTopRightTile turns quadMode 1 into 4, quadBottomLeftTile turns 0
            // into 3, and quadBottomRightTile turns 0 into 3 and 1 into 4. In moveRect, modes 4
            // and 3 reverse the drag on their axis.
            this.quadTopRightTile = new MirrorTile(4, this.quadSourceRect, this.topRightRect, this.topRightRect, this.topRightRect, this.topRightRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipVerticalMatrix, FragmentMirror.this.flipBothMatrix, this.quadMode == 0 ? 0 : 4, this.quadBoundsRect);
            this.quadBottomLeftTile = new MirrorTile(4, this.quadSourceRect, this.bottomLeftRect, this.bottomLeftRect, this.bottomLeftRect, this.bottomLeftRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipVerticalMatrix, FragmentMirror.this.flipBothMatrix, this.quadMode == 1 ? 1 : 3, this.quadBoundsRect);
            this.quadBottomRightTile = new MirrorTile(4, this.quadSourceRect, this.bottomRightRect, this.bottomRightRect, this.bottomRightRect, this.bottomRightRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipVerticalMatrix, FragmentMirror.this.flipBothMatrix, this.quadMode == 0 ? 3 : 4, this.quadBoundsRect);
            this.leftMirrorTile = new MirrorTile(2, this.horizontalSourceRect, this.leftHalfRect, this.leftHalfRect, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode, this.horizontalBoundsRect);
            // rightMirrorTile turns horizontalMode 1 into 4 and bottomMirrorTile turns
            // verticalMode 0 into 3, reversing the drag for those tiles. Modes 5 and 6 pass
            // through unchanged.
            this.rightMirrorTile = new MirrorTile(2, this.horizontalSourceRect, this.rightHalfRect, this.rightHalfRect, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode == 0 ? 0 : this.horizontalMode == 5 ? 5 : 4, this.horizontalBoundsRect);
            this.topMirrorTile = new MirrorTile(2, this.verticalSourceRect, this.topHalfRect, this.topHalfRect, FragmentMirror.this.flipVerticalMatrix, this.verticalMode, this.verticalBoundsRect);
            this.bottomMirrorTile = new MirrorTile(2, this.verticalSourceRect, this.bottomHalfRect, this.bottomHalfRect, FragmentMirror.this.flipVerticalMatrix, this.verticalMode == 1 ? 1 : this.verticalMode == 6 ? 6 : 3, this.verticalBoundsRect);
            // identityMatrix draws part B unflipped into the second half, repeating the crop. The
            // rotate tiles instead draw the same half again under flipBothMatrix, which turns it
            // 180° about the view's centre.
            this.horizontalRepeatTile = new MirrorTile(2, this.horizontalSourceRect, this.leftHalfRect, this.rightHalfRect, FragmentMirror.this.identityMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.verticalRepeatTile = new MirrorTile(2, this.verticalSourceRect, this.topHalfRect, this.bottomHalfRect, FragmentMirror.this.identityMatrix, this.verticalMode, this.verticalBoundsRect);
            this.horizontalRotateTile = new MirrorTile(2, this.horizontalSourceRect, this.leftHalfRect, this.leftHalfRect, FragmentMirror.this.flipBothMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.verticalRotateTile = new MirrorTile(2, this.verticalSourceRect, this.topHalfRect, this.topHalfRect, FragmentMirror.this.flipBothMatrix, this.verticalMode, this.verticalBoundsRect);
            // Strip tiles draw the half-width stripSourceRect into quarter-width strips. Parts
            // drawn under flipHorizontalMatrix are mirrored across the view's vertical centre
            // line, while parts given viewMatrix are drawn unflipped.
            this.stripTile = new MirrorTile(4, this.stripSourceRect, this.firstStripRect, this.secondStripRect, this.thirdStripRect, this.fourthStripRect, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.viewMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.stripSplitTile = new MirrorTile(4, this.stripSourceRect, this.firstStripRect, this.thirdStripRect, this.thirdStripRect, this.firstStripRect, this.viewMatrix, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.stripAlternateTile = new MirrorTile(4, this.stripSourceRect, this.secondStripRect, this.fourthStripRect, this.secondStripRect, this.fourthStripRect, this.viewMatrix, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.stripLeftPairTile = new MirrorTile(4, this.stripSourceRect, this.firstStripRect, this.secondStripRect, this.secondStripRect, this.firstStripRect, this.viewMatrix, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode, this.horizontalBoundsRect);
            this.stripRightPairTile = new MirrorTile(4, this.stripSourceRect, this.fourthStripRect, this.thirdStripRect, this.thirdStripRect, this.fourthStripRect, this.viewMatrix, FragmentMirror.this.flipHorizontalMatrix, FragmentMirror.this.flipHorizontalMatrix, this.horizontalMode, this.horizontalBoundsRect);
            // Entries 0 and 1 are the same tile.
            this.tiles[0] = this.leftMirrorTile;
            this.tiles[1] = this.leftMirrorTile;
            this.tiles[2] = this.rightMirrorTile;
            this.tiles[3] = this.topMirrorTile;
            this.tiles[4] = this.bottomMirrorTile;
            // Slots 5 to 8 hold the single-quadrant tiles, 9 to 12 the repeat and rotate tiles, 13
            // to 15 the diagonal-style quad tiles, and 16 to 20 the strip tiles, of which
            // set3dMirror uses 16 to 19.
            this.tiles[5] = this.quadTopLeftTile;
            this.tiles[6] = this.quadTopRightTile;
            this.tiles[7] = this.quadBottomLeftTile;
            this.tiles[8] = this.quadBottomRightTile;
            this.tiles[9] = this.horizontalRepeatTile;
            this.tiles[10] = this.verticalRepeatTile;
            this.tiles[11] = this.horizontalRotateTile;
            this.tiles[12] = this.verticalRotateTile;
            this.tiles[13] = this.quadLeftColumnTile;
            this.tiles[14] = this.quadDiagonalTile;
            this.tiles[15] = this.quadAntiDiagonalTile;
            this.tiles[16] = this.stripTile;
            this.tiles[17] = this.stripSplitTile;
            this.tiles[18] = this.stripAlternateTile;
            this.tiles[19] = this.stripLeftPairTile;
            this.tiles[20] = this.stripRightPairTile;
        }

        // Lays out the top/bottom split and the matching source crop of the bitmap.
        private void layoutBottomRects(int width, int height) {
            // At full width, each half is (ratioHeight / ratioWidth × width) / 2 tall; 1:1 in a
            // 1080 × 1200 view gives two 540-px halves starting at y 60.
            float w = (float) width;
            float halfHeight = ((FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * w) / 2.0f;
            float h = (float) height;
            float srcLeft = 0.0f;
            float left;
            // If the frame at full width would be taller than the view, the height is fixed to the
            // view and the width shrinks to match, centred. For 9:16 in 1080 × 1200, the frame is
            // 675 px wide starting at x 202.5, with halves 600 px tall.
            if (halfHeight * 2.0f > h) {
                float fittedWidth = ((FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * h) / 2.0f;
                left = (w / 2.0f) - fittedWidth;
                halfHeight = h / 2.0f;
                w = fittedWidth * 2.0f;
            } else {
                left = 0.0f;
            }
            // Centres the frame vertically, then shifts it by verticalOffset.
            float top = (h - (halfHeight * 2.0f)) / 2.0f + FragmentMirror.this.verticalOffset;
            float right = w + left;
            float middle = halfHeight + top;
            this.topHalfRect = new RectF(left, top, right, middle);
            float bottom = halfHeight + middle;
            this.bottomHalfRect = new RectF(left, middle, right, bottom);
            this.verticalBoundsRect = new RectF(left, top, right, bottom);
            float srcRight = (float) this.bitmapWidth;
            float srcBottom = (float) this.bitmapHeight;
            this.verticalMode = 0;
            float srcTop;
            // Each half shows a crop with aspect ratioWidth : ratioHeight/2. A bitmap taller than
            // that keeps its full width and a centred band of rows (mode 0, panned vertically);
            // otherwise it keeps its full height and a centred band of columns (mode 6, panned
            // horizontally). For 1:1 on a 1000 × 2000 bitmap, rows 750 to 1250 are kept.
            if (FragmentMirror.this.ratioWidth * 2.0f * srcBottom > srcRight * FragmentMirror.this.ratioHeight) {
                float cropHeight = ((FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * srcRight) / 2.0f;
                srcTop = (srcBottom - cropHeight) / 2.0f;
                srcBottom = cropHeight + srcTop;
            } else {
                float cropWidth = (FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * ((float) (this.bitmapHeight * 2));
                srcLeft = (srcRight - cropWidth) / 2.0f;
                this.verticalMode = 6;
                srcRight = cropWidth + srcLeft;
                srcTop = 0.0f;
            }
            this.verticalSourceRect = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // userBitmap takes precedence once it is set.
            if (FragmentMirror.this.userBitmap == null) {
                drawFrame(canvas, FragmentMirror.this.sourceBitmap, this.tiles[this.currentFrame], this.viewMatrix);
            } else {
                drawFrame(canvas, FragmentMirror.this.userBitmap, this.tiles[this.currentFrame], this.viewMatrix);
            }
            // The overlay is drawn after the mirrored image so it sits on top, stretched into the
            // current tile's destRect.
            if (this.showOverlay && this.decodedBitmap != null && !this.decodedBitmap.isRecycled()) {
                canvas.setMatrix(this.viewMatrix);
                canvas.drawBitmap(this.decodedBitmap, null, this.tiles[this.currentFrame].destRect, this.paint);
            }
            if (!(this.frameBitmap == null || this.frameBitmap.isRecycled())) {
                // Frame 0 has no tile layout, so the frame image is fitted to the bitmap's
                // on-screen rect taken from fitMatrix.
                if (this.currentFrame == 0) {
                    this.frameRect.set(0.0f, 0.0f, (float) this.bitmapWidth, (float) this.bitmapHeight);
                    this.fitMatrix.mapRect(this.frameRect);
                    canvas.setMatrix(this.viewMatrix);
                    canvas.drawBitmap(this.frameBitmap, null, this.frameRect, this.paint);
                } else {
                    canvas.setMatrix(this.viewMatrix);
                    canvas.drawBitmap(this.frameBitmap, null, this.tiles[this.currentFrame].destRect, this.paint);
                }
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Only ACTION_DOWN and ACTION_MOVE change state, but every event, ACTION_UP included,
            // posts a redraw.
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            int action = motionEvent.getAction();
            // Returning true below keeps the view receiving the move events of the gesture.
            if (action == MotionEvent.ACTION_DOWN) {
                // The halves are judged against the screen size, not this view's size, using
                // integer halving; with screenWidth 1080, a down at x 539 counts as left.
                if (x < ((float) (FragmentMirror.this.screenWidth / 2))) {
                    this.touchInLeftHalf = true;
                } else {
                    this.touchInLeftHalf = false;
                }
                if (y < ((float) (FragmentMirror.this.screenHeight / 2))) {
                    this.touchInTopHalf = true;
                } else {
                    this.touchInTopHalf = false;
                }
                this.touchX = x;
                this.touchY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Pans by the delta from the previous event rather than from the down point, so
                // the stored point advances after each move. The tile's refresh runs right after
                // its rect is moved.
                moveRect(this.tiles[this.currentFrame].getMovableRect(), x - this.touchX, y - this.touchY);
                this.tiles[this.currentFrame].refresh();
                this.touchX = x;
                this.touchY = y;
            }
            postInvalidate();
            return true;
        }

        public MirrorTile getCurrentFrame() {
            return this.tiles[this.currentFrame];
        }

        // Lays out the side-by-side split, its four strips and the matching source crop of the bitmap.
        private void layoutTopRects(int width, int height) {
            // The frame's full height is ratioHeight / ratioWidth × width, and each half takes
            // half the width.
            float w = (float) width;
            float fullHeight = (FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * w;
            float halfWidth = w / 2.0f;
            float h = (float) height;
            float srcLeft = 0.0f;
            float left;
            // If that height would exceed the view, the height is fixed and each half shrinks;
            // 9:16 in 1080 × 1200 gives halves 337.5 px wide starting at x 202.5.
            if (fullHeight > h) {
                float fittedHalfWidth = ((FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * h) / 2.0f;
                left = halfWidth - fittedHalfWidth;
                fullHeight = h;
                halfWidth = fittedHalfWidth;
            } else {
                left = 0.0f;
            }
            float top = (h - fullHeight) / 2.0f + FragmentMirror.this.verticalOffset;
            float srcRight = (float) this.bitmapWidth;
            float srcBottom = (float) this.bitmapHeight;
            // For 1:1 in 1080 × 1200: left 0, top 60, halves at 0–540 and 540–1080, and strips 270
            // px wide.
            float middle = halfWidth + left;
            float bottom = fullHeight + top;
            this.leftHalfRect = new RectF(left, top, middle, bottom);
            float right = halfWidth + middle;
            this.rightHalfRect = new RectF(middle, top, right, bottom);
            this.horizontalBoundsRect = new RectF(left, top, right, bottom);
            this.horizontalMode = 1;
            float bitmapH = (float) this.bitmapHeight;
            float bitmapW = (float) this.bitmapWidth;
            float srcTop;
            // Each half shows a crop with aspect ratioWidth/2 : ratioHeight. A wide enough bitmap
            // keeps its full height and a centred band of columns (horizontalMode 1); otherwise it
            // keeps its full width and a centred band of rows (mode 5). For 1:1 on 2000 × 1000,
            // the crop is 500 wide, columns 750 to 1250.
            if (bitmapH * FragmentMirror.this.ratioWidth <= FragmentMirror.this.ratioHeight * 2.0f * bitmapW) {
                float cropWidth = ((FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * bitmapH) / 2.0f;
                srcLeft = (bitmapW - cropWidth) / 2.0f;
                srcRight = cropWidth + srcLeft;
                srcTop = 0.0f;
            } else {
                float cropHeight = (FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * ((float) (this.bitmapWidth * 2));
                srcTop = (bitmapH - cropHeight) / 2.0f;
                srcBottom = cropHeight + srcTop;
                this.horizontalMode = 5;
            }
            this.horizontalSourceRect = new RectF(srcLeft, srcTop, srcRight, srcBottom);
            // stripSourceRect is the left half of that crop, so each quarter-width strip shows
            // half as many columns; in the example above that is columns 750 to 1000.
            this.stripSourceRect = new RectF(srcLeft, srcTop, ((srcRight - srcLeft) / 2.0f) + srcLeft, srcBottom);
            float stripWidth = halfWidth / 2.0f;
            float firstRight = stripWidth + left;
            this.firstStripRect = new RectF(left, top, firstRight, bottom);
            float secondRight = stripWidth + firstRight;
            this.secondStripRect = new RectF(firstRight, top, secondRight, bottom);
            float thirdRight = stripWidth + secondRight;
            this.thirdStripRect = new RectF(secondRight, top, thirdRight, bottom);
            this.fourthStripRect = new RectF(thirdRight, top, stripWidth + thirdRight, bottom);
        }

        /**
         * The order matters: matrices first, then the three rect layouts, then initFrames, which
         * reads all of them. fitMatrix, viewWidth and viewHeight keep the values set in the
         * constructor.
         */
        public void resize(int viewWidth, int viewHeight, boolean redraw) {
            resetMatrices(viewWidth, viewHeight);
            layoutTopRects(viewWidth, viewHeight);
            layoutBottomRects(viewWidth, viewHeight);
            layoutMainRects(viewWidth, viewHeight);
            initFrames();
            if (redraw) {
                postInvalidate();
            }
        }

        // Lays out the four quarters and the matching source crop of the bitmap.
        private void layoutMainRects(int width, int height) {
            // The quarters share the frame's aspect, so the same fit-to-height fallback applies:
            // when ratioHeight / ratioWidth × width exceeds the height, the frame shrinks
            // horizontally and is centred.
            float w = (float) width;
            float halfHeight = ((FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * w) / 2.0f;
            float halfWidth = w / 2.0f;
            float h = (float) height;
            float srcLeft = 0.0f;
            float left;
            if (halfHeight * 2.0f > h) {
                float fittedHalfWidth = ((FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * h) / 2.0f;
                left = halfWidth - fittedHalfWidth;
                halfHeight = h / 2.0f;
                halfWidth = fittedHalfWidth;
            } else {
                left = 0.0f;
            }
            float top = (h - (halfHeight * 2.0f)) / 2.0f + FragmentMirror.this.verticalOffset;
            float srcRight = (float) this.bitmapWidth;
            float srcBottom = (float) this.bitmapHeight;
            float middleX = halfWidth + left;
            float middleY = halfHeight + top;
            this.topLeftRect = new RectF(left, top, middleX, middleY);
            float right = halfWidth + middleX;
            this.topRightRect = new RectF(middleX, top, right, middleY);
            float bottom = halfHeight + middleY;
            this.bottomLeftRect = new RectF(left, middleY, middleX, bottom);
            this.bottomRightRect = new RectF(middleX, middleY, right, bottom);
            this.quadBoundsRect = new RectF(left, top, right, bottom);
            float bitmapH = (float) this.bitmapHeight;
            float bitmapW = (float) this.bitmapWidth;
            float srcTop;
            // The crop has the full ratio's aspect. Wider bitmaps keep their full height and a
            // centred band of columns with quadMode 1; taller ones keep their full width and a
            // centred band of rows with quadMode 0. For 1:1 on 2000 × 1000, columns 500 to 1500
            // are kept.
            if (bitmapH * FragmentMirror.this.ratioWidth <= bitmapW * FragmentMirror.this.ratioHeight) {
                float cropWidth = (FragmentMirror.this.ratioWidth / FragmentMirror.this.ratioHeight) * bitmapH;
                srcLeft = (bitmapW - cropWidth) / 2.0f;
                srcRight = cropWidth + srcLeft;
                this.quadMode = 1;
                srcTop = 0.0f;
            } else {
                float cropHeight = (FragmentMirror.this.ratioHeight / FragmentMirror.this.ratioWidth) * bitmapW;
                srcTop = (bitmapH - cropHeight) / 2.0f;
                srcBottom = cropHeight + srcTop;
                this.quadMode = 0;
            }
            this.quadSourceRect = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        /**
         * The result is created from the cache while it is still enabled, because disabling the
         * drawing cache releases it.
         */
        public Bitmap captureBitmap() {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            Bitmap result = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return result;
        }

        /**
         * Recycles and drops frameBitmap so onDraw stops drawing it. A redraw is posted whatever
         * frameIndex is.
         */
        public void clearFrameBitmap(int frameIndex) {
            if (this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
                this.frameBitmap.recycle();
                this.frameBitmap = null;
            }
            if (frameIndex == 0) {
                postInvalidate();
            } else {
                postInvalidate();
            }
        }

        /**
         * With viewWidth 1080 and viewHeight 1200, flipHorizontalMatrix sends x 200 to 880 and
         * keeps y, and flipBothMatrix sends (200, 100) to (880, 1100). These are the fragment's
         * matrices, so tiles built afterwards are given flips for this size.
         */
        private void resetMatrices(int viewWidth, int viewHeight) {
            this.viewMatrix.reset();
            FragmentMirror.this.flipHorizontalMatrix.reset();
            FragmentMirror.this.flipHorizontalMatrix.postScale(-1.0f, 1.0f);
            FragmentMirror.this.flipHorizontalMatrix.postTranslate((float) viewWidth, 0.0f);
            FragmentMirror.this.flipVerticalMatrix.reset();
            FragmentMirror.this.flipVerticalMatrix.postScale(1.0f, -1.0f);
            FragmentMirror.this.flipVerticalMatrix.postTranslate(0.0f, (float) viewHeight);
            FragmentMirror.this.flipBothMatrix.reset();
            FragmentMirror.this.flipBothMatrix.postScale(-1.0f, -1.0f);
            FragmentMirror.this.flipBothMatrix.postTranslate((float) viewWidth, (float) viewHeight);
        }

        // Draws the source crop into each of the tile's parts, each under its own mirror matrix.
        private void drawFrame(Canvas canvas, Bitmap bitmap, MirrorTile mirrorTile, Matrix matrix) {
            // Part A is drawn with the view matrix alone. For each later part, the tile's matrix
            // is copied into a scratch matrix and the view matrix is post-concatenated, so the
            // flip applies first. leftMirrorTile, for example, draws leftHalfRect as part A and
            // again under the horizontal flip as part B, which lands on rightHalfRect when the
            // frame is centred.
            canvas.setMatrix(matrix);
            if (this.currentFrame != 0) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, mirrorTile.getSourceRect(), mirrorTile.rectA, this.paint);
                }
                this.matrixA.set(mirrorTile.matrixA);
                this.matrixA.postConcat(matrix);
                canvas.setMatrix(this.matrixA);
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, mirrorTile.getSourceRect(), mirrorTile.rectB, this.paint);
                }
                // Only four-part tiles (type 4) draw parts C and D.
                if (mirrorTile.type == 4) {
                    this.matrixB.set(mirrorTile.matrixB);
                    this.matrixB.postConcat(matrix);
                    canvas.setMatrix(this.matrixB);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, mirrorTile.getSourceRect(), mirrorTile.rectC, this.paint);
                    }
                    this.matrixC.set(mirrorTile.matrixC);
                    this.matrixC.postConcat(matrix);
                    canvas.setMatrix(this.matrixC);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, mirrorTile.getSourceRect(), mirrorTile.rectD, this.paint);
                    }
                }
            } else if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, this.fitMatrix, this.paint);
            }
        }

        // Pans the tile's source crop inside the bitmap along the axis its mode allows.
        public void moveRect(RectF tileRect, float moveX, float moveY) {
            // Modes 1, 4 and 6 pan columns and modes 0, 3 and 5 pan rows; any other mode leaves
            // the rect unchanged.
            int mode = this.tiles[this.currentFrame].mode;
            if (mode == 1 || mode == 4 || mode == 6) {
                // Modes 4 and 3 reverse their axis, and a touch begun on the left or top half
                // reverses it again except in modes 6 and 5. Mode 4 on the left half therefore
                // moves with the finger, while mode 1 on the left half moves against it.
                if (mode == 4) {
                    moveX *= -1.0f;
                }
                if (this.touchInLeftHalf && mode != 6) {
                    moveX *= -1.0f;
                }
                // Clamping keeps the crop inside the bitmap. With left 750, right 1250 and width
                // 2000, a move of −800 becomes −750, leaving left at 0, and +900 becomes +750,
                // leaving right at 2000.
                if (tileRect.left + moveX < 0.0f) {
                    moveX = -tileRect.left;
                }
                if (tileRect.right + moveX >= ((float) this.bitmapWidth)) {
                    moveX = ((float) this.bitmapWidth) - tileRect.right;
                }
                tileRect.left += moveX;
                tileRect.right += moveX;
            } else if (mode == 0 || mode == 3 || mode == 5) {
                if (mode == 3) {
                    moveY *= -1.0f;
                }
                if (this.touchInTopHalf && mode != 5) {
                    moveY *= -1.0f;
                }
                if (tileRect.top + moveY < 0.0f) {
                    moveY = -tileRect.top;
                }
                if (tileRect.bottom + moveY >= ((float) this.bitmapHeight)) {
                    moveY = ((float) this.bitmapHeight) - tileRect.bottom;
                }
                tileRect.top += moveY;
                tileRect.bottom += moveY;
            }
        }
    }


    /**
     * The order matters: the adapters and layout manager must exist before updateModeTabs fills
     * the list, and layout_top, layout_bottom and container_mirror must be bound before
     * setupMirrorView measures them and adds the view.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror2d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror3d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_ratio).setOnClickListener(this);
        container_mirror = (RelativeLayout) view.findViewById(R.id.container_mirror);
        layout_mirror = (RelativeLayout) view.findViewById(R.id.layout_mirror);
        layout_top = (RelativeLayout) view.findViewById(R.id.layout_top);
        layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);
        txt_2d = (TextView) view.findViewById(R.id.txt_2d);
        txt_3d = (TextView) view.findViewById(R.id.txt_3d);
        txt_ratio = (TextView) view.findViewById(R.id.txt_ratio);
        view_line_2d = view.findViewById(R.id.view_line_2d);
        view_line_3d = view.findViewById(R.id.view_line_3d);
        view_line_ratio = view.findViewById(R.id.view_line_ratio);
        rv_mirror = (RecyclerView) view.findViewById(R.id.rv_mirror);
        adapter_mirror_item = new AdapterMirrorItem();
        adapter_ratio_item = new AdapterRatioItem();
        rv_mirror.setLayoutManager(new LinearLayoutManager(fragmentactivity, LinearLayoutManager.HORIZONTAL, false));
        updateModeTabs();
        setupMirrorView();
        // Registered after setupMirrorView, so each later layout of the bottom bar recomputes the
        // usable height from the bars' actual sizes.
        layout_bottom.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FragmentMirror.this.onBottomLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mirror, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after inflation, because bindViews looks up children of the
        // inflated layout.
        bindViews(view);
    }

    /**
     * Ignores the passed coordinates and re-reads both bar heights. redraw is false, so the new
     * layout appears on the next draw.
     */
    public void onBottomLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.mirrorView.resize(this.screenWidth, this.screenHeight - this.layout_top.getHeight() - this.layout_bottom.getHeight(), false);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public FragmentMirror setCallback(MirrorCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * onResult receives the image decoded from the saved snapshot and whether the ratio differs
     * from index 5 (1:1).
     */
    public interface MirrorCallback {
        void onResult(Bitmap mirror, boolean ratioChanged);
    }

}
