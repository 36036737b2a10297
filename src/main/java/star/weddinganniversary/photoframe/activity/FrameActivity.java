/*
 * Shows a full-screen grid of portrait frame images, three per row, with a banner ad, a back arrow
 * and a hidden save icon. The images come from the shared Constant.arrPortraitFrames array, and
 * each grid cell's position matches its index in that array. Tapping a cell stores that index in
 * Constant.framePosition, opens EditActivity and finishes this screen. The banner is paused,
 * resumed and destroyed along with the activity.
 */
package star.weddinganniversary.photoframe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.utilslist.Constant;

public class FrameActivity extends AppCompatActivity {
    ImageView ivBack;
    ImageView ivSave;

    TextView txtTitle;

    LinearLayoutManager layoutManager;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//remove notification bar
        setContentView(R.layout.activity_frame);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        this.ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrameActivity.this.onBackPressed();
            }
        });

        this.ivSave = (ImageView) findViewById(R.id.ivsave);
        // INVISIBLE keeps the icon's space in the toolbar layout, unlike GONE, so the back arrow
        // and title stay where the layout puts them.
        ivSave.setVisibility(View.INVISIBLE);

        this.txtTitle = (TextView) findViewById(R.id.texttitle);
        txtTitle.setText(R.string.frame_list);


        // A grid with span count 3, vertical, not reversed; for example 10 frames fill four rows
        // with one cell in the last. It fits the LinearLayoutManager field because
        // GridLayoutManager extends it.
        layoutManager = new GridLayoutManager(FrameActivity.this, 3, LinearLayoutManager.VERTICAL, false);
        RecyclerView rView = (RecyclerView) findViewById(R.id.recycler_view_potrait);
        rView.setLayoutManager(layoutManager);
        // The adapter keeps this array reference, so grid order is array order and the tapped
        // position is a valid index into it.
        rView.setAdapter(new RecyclerViewAdapter_po(Constant.arrPortraitFrames));

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Binds one grid cell per array element; each element is passed to Glide as the image to load.
     */
    public class RecyclerViewAdapter_po extends RecyclerView.Adapter<RecyclerViewHoldersFrames> {
        private final Integer[] itemList;

        public RecyclerViewAdapter_po(Integer[] itemList) {
            this.itemList = itemList;
        }

        @Override
        public RecyclerViewHoldersFrames onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHoldersFrames(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_portrait_frame, null), FrameActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHoldersFrames holder, final int position) {
            // Loads through the application context, so the request is not bound to this
            // activity's lifecycle. Both listener callbacks return false, so Glide goes on with
            // its own handling and puts the image, or nothing, into the cell.
            Glide.with(FrameActivity.this.getApplicationContext()).load(this.itemList[position]).listener(new RequestListener<Drawable>() {
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.ivFrameItem);
        }

        @Override
        public int getItemCount() {
            // An empty array gives an empty grid.
            return itemList.length;
        }
    }

    /**
     * The whole item view is the click target, not just the image.
     */
    public class RecyclerViewHoldersFrames extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Activity mActivity;
        public ImageView ivFrameItem;

        public RecyclerViewHoldersFrames(View itemView, Activity parentActivity) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.mActivity = parentActivity;
            this.ivFrameItem = (ImageView) itemView.findViewById(R.id.ivFrameItem);
        }

        @Override
        public void onClick(View v) {
            // The shared static field is the only data handed on, because the intent carries no
            // extras.
            Constant.framePosition = getPosition();
            Intent intent = new Intent(mActivity, EditActivity.class);
            mActivity.startActivity(intent);
            // Finishing removes this screen from the back stack, so backing out of the editor does
            // not return here.
            mActivity.finish();
        }
    }

}
