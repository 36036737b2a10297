/*
 * Lists drawable resource ids as 150-by-150 thumbnails in a RecyclerView and reports taps to a
 * single listener set through setListener. Each holder attaches its click handler once, when it is
 * created. On a tap it reads the holder's current layout position, so the position and id it
 * reports belong to the row shown at that moment.
 */
package star.weddinganniversary.photoframe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import star.weddinganniversary.photoframe.R;

public class RecyclerStkrResAdapter extends RecyclerView.Adapter<RecyclerStkrResAdapter.ViewHolder> {

    private final int[] iconDataset;
    public Context ctx;
    /**
     * Must be set before any thumbnail is tapped, because the click handler calls it without a
     * null check.
     */
    private OnItemClickListener listener;

    public RecyclerStkrResAdapter(Context context, int[] iconDataset) {

        ctx = context;
        this.iconDataset = iconDataset;

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onImageClick(int position, int iconDatasetId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView img_lock;

        public ViewHolder(View v) {
            super(v);

            this.imageView = (ImageView) v.findViewById(R.id.imageView1);
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's layout position together with the resource id stored at
                    // that index, so position 3 yields iconDataset[3].
                    RecyclerStkrResAdapter.this.listener.onImageClick(ViewHolder.this.getLayoutPosition(), RecyclerStkrResAdapter.this.iconDataset[ViewHolder.this.getLayoutPosition()]);
                }
            });

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {


        // Each bind reloads the resource with no disk or memory caching. It first shows a
        // thumbnail at 0.6 of the requested size and uses no_image both while loading and on
        // failure.
        Glide.with(ctx)
                .load(iconDataset[position])
                .thumbnail(0.6f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(150, 150)
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(viewHolder.imageView);

    }

    @Override
    public int getItemCount() {

        return iconDataset.length;
    }
}
