/*
 * Supplies an AdapterView with square image cells, one for each string in the given list, and
 * loads each image through Glide. The list is held by reference, so its size and contents at call
 * time decide the count and the images.
 */
package star.weddinganniversary.photoframe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import star.weddinganniversary.photoframe.utils.SquaredImageView;

public class AlbumAdapter extends BaseAdapter {

    private ArrayList<String> listItem;
    private Context context;

    public AlbumAdapter(ArrayList<String> listItem, Context context) {
        this.listItem = listItem;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as it is. Only a new cell gets the scale type, full-size
        // layout params and 3-pixel padding, so these settings must stay in this branch or be
        // repeated.
        SquaredImageView view = (SquaredImageView) convertView;
        if (view == null) {
            view = new SquaredImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            view.setPadding(3, 3, 3, 3);
        }

        // Glide runs on every bind, recycled or not, so a reused cell is pointed at the string for
        // its new position.
        Glide.with(context).load(listItem.get(position)).into(view);


        return view;
    }
}
