/*
 * Shows each Filter as a preview image with its name and marks one chosen entry by making its
 * border visible. The chosen index is kept as a decimal string in Selection, which starts at "0"
 * so the first entry is marked. A tap or setSelection rewrites it and rebinds every row. Taps are
 * passed to the hosting context, which must implement FilterCallback.
 */
package star.weddinganniversary.photoframe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.filters.Filter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {


    ArrayList<Filter> arrayList;
    Context context;
    String Selection = "0";

    FilterCallback filterCallback;

    public FilterAdapter(Context context, ArrayList<Filter> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The cast throws ClassCastException when the context does not implement FilterCallback,
        // so construction fails at once rather than on the first tap.
        filterCallback = (FilterCallback) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        final int adapterPosition = holder.getAdapterPosition();
        final Filter filter = arrayList.get(adapterPosition);
        holder.imgFilter.setImageResource(filter.getImgFilterID());
        holder.txtName.setText(filter.getFilterName());

        // Selection is parsed back to an int on each bind. With Selection "2", only the row at
        // adapter position 2 shows its border; the others hide it but keep its space.
        if (adapterPosition == Integer.parseInt(Selection)) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.INVISIBLE);
        }

        holder.imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener uses the position captured at bind time. The full refresh moves the
                // border before the host is told which filter was picked.
                Selection = String.valueOf(adapterPosition);
                notifyDataSetChanged();
                filterCallback.FilterMethod(adapterPosition);

            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Marks an entry without a tap and without notifying FilterCallback.
     */
    public void setSelection(int position) {
        Selection = String.valueOf(position);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFilter;
        TextView txtName;
        RelativeLayout border;

        public MyViewHolder(View itemView) {
            super(itemView);

            border = (RelativeLayout) itemView.findViewById(R.id.border);
            imgFilter = (ImageView) itemView.findViewById(R.id.imgFilter);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }

    /**
     * Implemented by the context passed to the constructor, which receives the tapped position.
     */
    public interface FilterCallback {
        void FilterMethod(int pos);
    }
}
