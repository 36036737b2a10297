/*
 * Shows a bitmap and offers two horizontal lists: one for filter groups and one for the filters in
 * the chosen group. A chosen filter is applied to the original bitmap. Both lists use one adapter
 * class in two modes over the shared filterParents list, whose selected flags mark the highlighted
 * group. A filter tap runs asynchronous processing whose result replaces the shown image and
 * filteredBitmap. Save copies filteredBitmap, hands the copy to the callback and goes back. The
 * bitmap and callback are set only through create.
 */
package star.weddinganniversary.photoframe.photoframe.effects.gpufilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.filter.MyFilter;
import star.weddinganniversary.photoframe.photoframe.filter.filterparent.ItemFilterParent;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.AsyncSizeProcess;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterProcessor;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.GPUFilterRes;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.BitmapFilterCallback;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

public class FragmentFilter extends Fragment implements View.OnClickListener {
    public static final String TAG = "FragmentFilter";
    public static int lastChildIndex = 0;
    public static int lastFilterIndex = 0;
    public Bitmap filteredBitmap;
    public ArrayList<ItemFilterParent> filterParents = null;
    public ImageView img_filter;
    private ImageView btn_filter_exit;
    private ImageView btn_filter_save;
    private FilterAdapter2 mainAdapter;
    private LinearLayoutManager mainLayoutManager;
    private RecyclerView rv_main;
    private RecyclerView rv_sub;
    private Bitmap sourceBitmap;
    private FilterSaveCallback saveCallback;
    private FilterAdapter2 subAdapter;
    private LinearLayoutManager subLayoutManager;

    /**
     * Sets the bitmap and callback straight on the fields rather than in arguments, so a rebuilt
     * instance has no callback either.
     */
    public static FragmentFilter create(Bitmap sourceBitmap, FilterSaveCallback saveCallback) {
        FragmentFilter filter = new FragmentFilter();
        filter.sourceBitmap = sourceBitmap;
        filter.saveCallback = saveCallback;
        return filter;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    /**
     * Views are bound before the source is shown because showSourceBitmap writes into img_filter.
     * The lists are set up only when filterParents is non-null because each adapter constructor
     * reads its size.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        showSourceBitmap();
        this.filterParents = MyFilter.createFilterList(getContext());
        if (this.filterParents != null) {
            setupRecyclerViews();
        }
    }

    /**
     * The filter list (TYPE_FILTER) shows the children of the current group and the group list
     * (TYPE_IMAGE) shows the groups; each constructor marks group 0 as selected.
     */
    private void setupRecyclerViews() {
        this.subAdapter = new FilterAdapter2(getContext(), FilterAdapter2.TYPE_FILTER);
        this.subLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.rv_sub.setLayoutManager(this.subLayoutManager);
        this.rv_sub.setAdapter(this.subAdapter);
        this.mainAdapter = new FilterAdapter2(getContext(), FilterAdapter2.TYPE_IMAGE);
        this.mainLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.rv_main.setLayoutManager(this.mainLayoutManager);
        this.rv_main.setAdapter(this.mainAdapter);
    }

    /**
     * On a group tap, a fresh layout manager scrolled to position 0 makes the filter list start at
     * its first item, and the new group index makes it rebind with that group's children.
     */
    public void selectMainItem(int index) {
        this.subLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.subLayoutManager.scrollToPosition(0);
        this.rv_sub.setLayoutManager(this.subLayoutManager);
        this.subAdapter.setMainIndex(index);
        this.subAdapter.notifyDataSetChanged();
    }

    /**
     * filteredBitmap starts as the source itself, so saving before any filter is applied stores a
     * copy of the unfiltered picture.
     */
    private void showSourceBitmap() {
        if (this.sourceBitmap != null) {
            this.img_filter.setImageBitmap(this.sourceBitmap);
            this.filteredBitmap = this.sourceBitmap;
        }
    }

    private void bindViews() {
        this.img_filter = getView().findViewById(R.id.img_filter);
        this.btn_filter_exit = getView().findViewById(R.id.btn_filter_exit);
        this.btn_filter_save = getView().findViewById(R.id.btn_filter_save);
        this.btn_filter_exit.setOnClickListener(this);
        this.btn_filter_save.setOnClickListener(this);
        this.rv_sub = getView().findViewById(R.id.rv_sub);
        this.rv_main = getView().findViewById(R.id.rv_main);
        // The empty listener makes this container clickable, so taps on its background are
        // consumed here instead of passing to views behind the fragment.
        getView().findViewById(R.id.content_main_filter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * Builds a FilterProcessor for the group and takes the resource at the child position. The
     * listener passed here does nothing, so the visible update comes from FilteredBitmapListener
     * in applyFilterAsync.
     */
    public void applyFilter(int parentIndex, int childIndex) {
        applyFilterAsync((GPUFilterRes) new FilterProcessor(getContext(), parentIndex, "").getRes(childIndex), new OnPostFilteredListener() {
            public void onPostFiltered(Bitmap bitmap) {
            }
        });
    }

    private void applyFilterAsync(GPUFilterRes gpuFilterRes, OnPostFilteredListener listener) {
        // Filters always start from sourceBitmap, not filteredBitmap, so a second filter replaces
        // the first instead of stacking; a missing or recycled source skips the request without
        // notice.
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            AsyncSizeProcess.runProcess(getActivity(), this.sourceBitmap, gpuFilterRes, null, null, new FilteredBitmapListener(listener));
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_filter_exit) {
            getActivity().onBackPressed();
            return;
        }else if (id == R.id.btn_filter_save) {
            // An instance rebuilt by the framework has no picture, so save does nothing on it.
            if (this.filteredBitmap == null) {
                return;
            }
            // Draws filteredBitmap at 0,0 into a new ARGB_8888 bitmap of the same size, so the
            // callback gets its own copy, separate from the one on screen.
            Bitmap bmp = Bitmap.createBitmap(this.filteredBitmap.getWidth(), this.filteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bmp).drawBitmap(this.filteredBitmap, 0.0f, 0.0f, new Paint());
            // With no callback the copy is dropped and the screen stays open; otherwise the
            // fragment goes back only after the callback returns.
            if (bmp != this.filteredBitmap && bmp != null && !bmp.isRecycled() && this.saveCallback != null) {
                this.saveCallback.onBitmapSaved(bmp);
                getActivity().onBackPressed();
            }
        }
    }

    public interface FilterSaveCallback {
        void onBitmapSaved(Bitmap bitmap);
    }

    /**
     * One adapter for both lists: mode picks the layout and the data, and mainIndex names the
     * group whose children the filter mode shows.
     */
    private class FilterAdapter2 extends RecyclerView.Adapter<FilterAdapter2.MyViewHolder> {
        public static final int TYPE_FILTER = 0;
        public static final int TYPE_IMAGE = 1;
        public Context context;
        public int mainIndex = 0;
        public int mode = 0;

        /**
         * Calling selectParent(0) here rewrites the selected flags on the shared list, so
         * constructing either adapter resets the highlight to the first group.
         */
        public FilterAdapter2(Context context, int mode) {
            this.context = context;
            this.mode = mode;
            selectParent(0);
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = null;
            int layoutId = 0;
            if (this.mode == TYPE_IMAGE) {
                layoutId = R.layout.item_imageview;
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            } else if (this.mode == TYPE_FILTER) {
                layoutId = R.layout.item_filter_imageview;
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            }
            return new MyViewHolder(itemView);
        }

        public void onBindViewHolder(final MyViewHolder holder, final int i) {

            if (this.mode == TYPE_FILTER) {
                // The icon comes from the child filter's own loadIcon callback and is set only
                // when a bitmap arrives; otherwise the holder keeps its previous image.
                FragmentFilter.this.filterParents.get(this.mainIndex).getChildren().get(i).getFilter().loadIcon(new BitmapFilterCallback() {
                    public void onBitmapFiltered(Bitmap bitmap) {
                        Log.d("postIcon    ", " " + bitmap);
                        if (bitmap != null) {
                            holder.imageview_filter.setImageBitmap(bitmap);
                        }
                    }
                });
                // The child position is fixed at bind time while mainIndex is read at tap time;
                // together they name the filter passed to applyFilter.
                holder.imageview_filter.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(FragmentFilter.TAG, "index at main=" + FilterAdapter2.this.mainIndex + "_child=" + i);
                        FragmentFilter.this.applyFilter(FilterAdapter2.this.mainIndex, i);
                    }
                });
            } else if (this.mode == TYPE_IMAGE) {
                String iconPath = FragmentFilter.this.filterParents.get(i).getIconPath();
                Log.d("onBindViewHolderSti", "onBindViewHolder: " + iconPath);
                // The group icon path is relative to the app's assets, so it gets the asset URI
                // prefix and is loaded through Glide.
                Glide.with(this.context).load(Uri.parse("file:///android_asset/" + iconPath)).into(holder.imageview);
                holder.imageview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The group tap first retargets the filter list, then moves the selected
                        // flag and rebinds this list so the background colours below follow it.
                        FragmentFilter.this.selectMainItem(i);
                        FilterAdapter2.this.selectParent(i);
                        FilterAdapter2.this.notifyDataSetChanged();
                    }
                });
                // The selected group gets the accent background and every other one white; both
                // branches set it because holders are reused.
                if (FragmentFilter.this.filterParents.get(i).isSelected()) {
                    holder.container.setBackgroundResource(R.color.colorAccent);
                } else {
                    holder.container.setBackgroundResource(android.R.color.white);
                }
            }
        }

        /**
         * Group mode counts the groups; filter mode counts the children of the group at mainIndex.
         */
        public int getItemCount() {
            if (this.mode == TYPE_IMAGE) {
                return FragmentFilter.this.filterParents.size();
            }
            return FragmentFilter.this.filterParents.get(this.mainIndex).getChildren().size();
        }

        public void setMainIndex(int index) {
            this.mainIndex = index;
        }

        /**
         * Leaves exactly one group selected when index is within the list; an index outside it
         * clears every flag.
         */
        public void selectParent(int index) {
            int count = FragmentFilter.this.filterParents.size();
            for (int i = 0; i < count; i++) {
                if (i == index) {
                    FragmentFilter.this.filterParents.get(i).setSelected(true);
                } else {
                    FragmentFilter.this.filterParents.get(i).setSelected(false);
                }
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public ImageView imageview;
            public ImageView imageview_filter;

            public MyViewHolder(View itemView) {
                super(itemView);
                // getDimension returns pixels as a float, truncated here, and the icon of the
                // current mode is forced to that square size while the other view field stays
                // null.
                int imgSize = (int) FilterAdapter2.this.context.getResources().getDimension(R.dimen.icon_size_large);
                if (FilterAdapter2.this.mode == TYPE_IMAGE) {
                    this.imageview = itemView.findViewById(R.id.imageview);
                    this.imageview.getLayoutParams().width = imgSize;
                    this.imageview.getLayoutParams().height = imgSize;
                }
                if (FilterAdapter2.this.mode == FilterAdapter2.TYPE_FILTER) {
                    this.imageview_filter = itemView.findViewById(R.id.imageview_filter);
                    this.imageview_filter.getLayoutParams().width = imgSize;
                    this.imageview_filter.getLayoutParams().height = imgSize;
                }
                this.container = itemView;
            }
        }
    }

    /**
     * Wraps the caller's listener, which is told first. The result then becomes filteredBitmap,
     * which save copies, and is shown in img_filter.
     */
    class FilteredBitmapListener implements OnPostFilteredListener {
        private OnPostFilteredListener listener;

        FilteredBitmapListener(OnPostFilteredListener listener) {
            this.listener = listener;
        }

        public void onPostFiltered(Bitmap bitmap) {
            this.listener.onPostFiltered(bitmap);
            FragmentFilter.this.filteredBitmap = bitmap;
            FragmentFilter.this.img_filter.setImageBitmap(bitmap);
        }
    }
}
