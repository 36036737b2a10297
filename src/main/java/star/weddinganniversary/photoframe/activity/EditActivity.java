/*
 * Runs the photo-editing screen: it shows the picture held in Constant.bmp1 under a frame overlay
 * taken from Constant.arrPortraitFrames, and lets the user pick a new picture, switch frames,
 * apply GPUImage filters, rotate, mirror and move it by touch. Five toolbar buttons share one
 * highlight scheme in which at most one shows bg_colors, and opening the frame gallery or the
 * filter strip hides the other. A new picture goes from the gallery pick to uCrop and then back
 * through onActivityResult, which loads the cropped file into Constant.bmp1. Saving copies the
 * rlSave layout into Constant.bmpEdit and then starts TextAndEmojiActivity.
 */
package star.weddinganniversary.photoframe.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.adapter.FilterAdapter;
import star.weddinganniversary.photoframe.filters.Filter;
import star.weddinganniversary.photoframe.multitouch.MultiTouchListener;
import star.weddinganniversary.photoframe.utilslist.Constant;
import star.weddinganniversary.photoframe.utilslist.DataBinder;
import star.weddinganniversary.photoframe.utilslist.Styleable;

/**
 * Implements FilterAdapter.FilterCallback so the filter strip can report the tapped position to
 * FilterMethod.
 */
public class EditActivity extends Activity implements FilterAdapter.FilterCallback {

    /**
     * Stays empty; the adapter built on it in onCreate is replaced by the one effectClick installs
     * straight afterwards.
     */
    ArrayList<Filter> filterArrayList = new ArrayList<>();
    /**
     * Static, so the picture view is reachable from outside this activity instance.
     */
    public static ImageView piciv;
    public static Bitmap bitmap;
    private FilterAdapter filteradapter;
    GPUImage gpuImage;
    public static final int REQUEST_GALLERY_IMAGE = 1;
    private AdView adView;
    RecyclerView rvEffect;
    Animation inAnimation;
    Animation out;
    ImageView back, ivsave;
    TextView texttitle;
    RelativeLayout rlSave;
    Animation side_left, side_right;
    LinearLayout li_Imagepick,li_framelist, li_rotate, li_flip, effectll, li_effect;
    Gallery gvFrame;
    ImageView imgupimg11;
    private Uri fileUri;

    /**
     * Both flags are false, so cropImage sends uCrop neither the 16:9 ratio nor the 1000x1000 size
     * cap unless they are changed here.
     */
    private boolean lockAspectRatio = false, setBitmapMaxWidthHeight = false;
    private int ASPECT_RATIO_X = 16, ASPECT_RATIO_Y = 9, bitmapMaxWidth = 1000, bitmapMaxHeight = 1000;
    /**
     * Passed to uCrop as the JPEG quality of the cropped output.
     */
    private int IMAGE_COMPRESSION = 80;

    /**
     * 1 means the unmirrored picture is shown and 0 means the mirrored one; each flip tap switches
     * between them.
     */
    int flipState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is inflated without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        piciv = findViewById(R.id.piciv);
        back = findViewById(R.id.back);
        ivsave = findViewById(R.id.ivsave);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.onBackPressed();
            }
        });
        ivsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The drawing cache is turned on before the snapshot. The snapshot is stored
                    // in Constant.bmpEdit before PassIntent, so the next screen starts with the
                    // current view already saved.
                    rlSave.setDrawingCacheEnabled(true);
                    Constant.bmpEdit = Constant.getBitmapFromView(rlSave);
                    PassIntent();
                }
                catch (NullPointerException e) {e.printStackTrace();}
                catch (ClassCastException e) {e.printStackTrace();}
                catch (Exception e) {e.printStackTrace();}
            }
        });
        texttitle = findViewById(R.id.texttitle);
        texttitle.setText(R.string.edit_image);
        li_Imagepick = findViewById(R.id.li_Imagepick);
        li_framelist = findViewById(R.id.li_framelist);
        li_rotate = findViewById(R.id.li_rotate);
        li_flip = findViewById(R.id.li_flip);
        imgupimg11 = findViewById(R.id.imgupimg11);
        rlSave = findViewById(R.id.slsave);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in);
        out = AnimationUtils.loadAnimation(this, R.anim.out);

        // This line is outside any try block, so a framePosition outside the array's range throws
        // here during onCreate.
        imgupimg11.setImageResource(Constant.arrPortraitFrames[Constant.framePosition]);

        try {
            // A null or failed bitmap is only logged, which leaves the picture view empty instead
            // of closing the screen.
            piciv.setImageBitmap(Constant.bmp1);
        }
        catch (IndexOutOfBoundsException e) {e.printStackTrace();}
        catch (NullPointerException e) {e.printStackTrace();}
        catch (OutOfMemoryError e) {e.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}

        rvEffect = findViewById(R.id.rvEffect);
        effectll = findViewById(R.id.effectll);
        piciv.setOnTouchListener(new MultiTouchListener());

        // This adapter has no items and is replaced as soon as effectClick runs.
        rvEffect.setAdapter(new FilterAdapter(this, filterArrayList));

        // Must run after rvEffect is found, because it installs the layout manager and the filter
        // adapter on it.
        effectClick();

        // Created before any filter tap can reach FilterMethod, which relies on it.
        gpuImage = new GPUImage(this);

        side_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_left);
        side_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_right);

        imgupimg11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed by the frame overlay, so it can
                // reach views below it, such as the picture.
                return false;
            }
        });

        Constant.showEffect = 1;
        li_effect = findViewById(R.id.li_effect);

        // gvFrame is only assigned near the end of onCreate, but click handlers run after onCreate
        // returns, so it is set by the time any of them fire.
        li_Imagepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    gvFrame.setVisibility(View.GONE);
                    effectll.setVisibility(View.GONE);
                    li_Imagepick.setBackgroundResource(R.color.colorBgAppLight);
                    li_framelist.setBackgroundResource(R.color.colorBgAppLight);
                    li_effect.setBackgroundResource(R.color.colorBgAppLight);
                    li_rotate.setBackgroundResource(R.color.colorBgAppLight);
                    li_flip.setBackgroundResource(R.color.colorBgAppLight);
                    // Clears every highlight and hides both panels before the gallery opens. The
                    // result comes back through onActivityResult.
                    galleryIntent();
                }catch (Exception e){}
            }
        });

        li_framelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectll.setVisibility(View.GONE);
                li_Imagepick.setBackgroundResource(R.color.colorBgAppLight);
                li_framelist.setBackgroundResource(R.color.bg_colors);
                li_effect.setBackgroundResource(R.color.colorBgAppLight);
                li_rotate.setBackgroundResource(R.color.colorBgAppLight);
                li_flip.setBackgroundResource(R.color.colorBgAppLight);
                // Acts as a toggle. A second tap hides the gallery and clears this button's
                // highlight again.
                if (gvFrame.getVisibility() == View.VISIBLE) {
                    gvFrame.setVisibility(View.GONE);
                    li_framelist.setBackgroundResource(R.color.colorBgAppLight);
                } else {
                    gvFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        li_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                li_Imagepick.setBackgroundResource(R.color.colorBgAppLight);
                li_framelist.setBackgroundResource(R.color.colorBgAppLight);
                li_effect.setBackgroundResource(R.color.bg_colors);
                li_rotate.setBackgroundResource(R.color.colorBgAppLight);
                li_flip.setBackgroundResource(R.color.colorBgAppLight);
                gvFrame.setVisibility(View.GONE);

                // Same toggle as the frame button. The frame gallery is hidden first, so only one
                // panel is visible at a time.
                if(effectll.getVisibility()== View.VISIBLE){
                    effectll.setVisibility(View.GONE);
                    li_effect.setBackgroundResource(R.color.colorBgAppLight);
                }else {
                    effectll.setVisibility(View.VISIBLE);
                }
            }
        });

        li_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gvFrame.setVisibility(View.GONE);
                effectll.setVisibility(View.GONE);
                li_Imagepick.setBackgroundResource(R.color.colorBgAppLight);
                li_framelist.setBackgroundResource(R.color.colorBgAppLight);
                li_effect.setBackgroundResource(R.color.colorBgAppLight);
                li_rotate.setBackgroundResource(R.color.colorBgAppLight);
                li_flip.setBackgroundResource(R.color.colorBgAppLight);
                // Rotates the view, not Constant.bmp1, and the angle builds up: four taps give 360
                // degrees, which looks the same as no rotation.
                piciv.setRotation(piciv.getRotation() + 90);
            }
        });

        li_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                li_Imagepick.setBackgroundResource(R.color.colorBgAppLight);
                li_framelist.setBackgroundResource(R.color.colorBgAppLight);
                li_effect.setBackgroundResource(R.color.colorBgAppLight);
                li_rotate.setBackgroundResource(R.color.colorBgAppLight);
                li_flip.setBackgroundResource(R.color.colorBgAppLight);
                gvFrame.setVisibility(View.GONE);
                effectll.setVisibility(View.GONE);

                // Both branches start from Constant.bmp1 and not from what is on screen, so a
                // filter on display is replaced by the unfiltered picture, mirrored or plain.
                if (flipState == 1) {
                    try {
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1.0f, 1.0f);
                        // preScale(-1, 1) flips along the x axis to give a horizontal mirror. The
                        // last argument turns on filtering while the mirrored copy is drawn.
                        Bitmap mirror_img = Bitmap.createBitmap(Constant.bmp1, 0, 0, Constant.bmp1.getWidth(), Constant.bmp1.getHeight(), matrix, true);
                        piciv.setImageBitmap(mirror_img);
                    } catch (NullPointerException ignored) {
                    }
                    // The state changes even when bmp1 was null and the mirror failed, so the next
                    // tap takes the other branch anyway.
                    flipState = 0;
                } else if (flipState == 0) {
                    try {
                        piciv.setImageBitmap(Constant.bmp1);
                    } catch (NullPointerException ignored) {
                    }
                    flipState = 1;
                }
            }
        });

        gvFrame = findViewById(R.id.gvFrame);
        gvFrame.setAdapter(new ImageAdapteroverlay(this));

        gvFrame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The gallery position maps straight onto the frame array index, because the
                    // adapter's getCount is that array's length.
                    imgupimg11.setImageResource(Constant.arrPortraitFrames[i]);
                }catch (NumberFormatException e){e.printStackTrace();
                }catch (NoSuchMethodError e) {e.printStackTrace();
                }catch (IllegalArgumentException e) {e.printStackTrace();
                }catch (NullPointerException e){e.printStackTrace();
                }catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    /**
     * Exceptions from starting the next screen are logged, and the user stays on this one.
     */
    public void PassIntent() {
        try {
            startActivity(new Intent(getApplicationContext(), TextAndEmojiActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds gvFrame one thumbnail per entry of Constant.arrPortraitFrames. Item and id are the
     * position itself, which the click handler uses as the frame index.
     */
    public class ImageAdapteroverlay extends BaseAdapter {
        private final Context context;
        private final int itemBackground;

        public ImageAdapteroverlay(Context context) {
            this.context = context;

            // Reads the galleryItemBackground attribute, then recycles the TypedArray once the
            // resource id is copied out.
            TypedArray a = obtainStyledAttributes(Styleable.MyGallery);
            itemBackground = a.getResourceId(Styleable.MyGallery_android_galleryItemBackground, 0);
            a.recycle();
        }

        public int getCount() {
            return Constant.arrPortraitFrames.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new ImageView for every call instead of reusing convertView. Glide loads the
         * frame resource into it asynchronously at 275 by 315 pixels, with 30 pixels of padding on
         * each side.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            Glide.with(getApplicationContext()).load(Constant.arrPortraitFrames[position]).into(imageView);
            imageView.setLayoutParams(new Gallery.LayoutParams(275, 315));
            imageView.setPadding(30, 0, 30, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes, so ad work
        // follows the screen's visibility.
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
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The order of this list sets the positions sent to FilterMethod and on to
     * DataBinder.applyFilter: position 0 is Original and position 20 is Forest. Reordering or
     * inserting entries changes which filter each thumbnail applies.
     */
    private void effectClick() {
        ArrayList<Filter> list = new ArrayList<>();
        list.add(new Filter(R.drawable.filter_thumb_1, "Original"));
        list.add(new Filter(R.drawable.filter_thumb_2, "Tropic"));
        list.add(new Filter(R.drawable.filter_thumb_3, "Valencia"));
        list.add(new Filter(R.drawable.filter_thumb_4, "Nashville"));
        list.add(new Filter(R.drawable.filter_thumb_5, "B&W"));
        list.add(new Filter(R.drawable.filter_thumb_6, "Lomo"));
        list.add(new Filter(R.drawable.filter_thumb_7, "Autumn"));
        list.add(new Filter(R.drawable.filter_thumb_8, "Fresh"));
        list.add(new Filter(R.drawable.filter_thumb_9, "Elegance"));
        list.add(new Filter(R.drawable.filter_thumb_10, "Mellow"));
        list.add(new Filter(R.drawable.filter_thumb_11, "Time"));
        list.add(new Filter(R.drawable.filter_thumb_12, "Earlybird"));
        list.add(new Filter(R.drawable.filter_thumb_13, "Dark"));
        list.add(new Filter(R.drawable.filter_thumb_14, "Retro"));
        list.add(new Filter(R.drawable.filter_thumb_15, "Twilight"));
        list.add(new Filter(R.drawable.filter_thumb_16, "Inkwell"));
        list.add(new Filter(R.drawable.filter_thumb_17, "Rise"));
        list.add(new Filter(R.drawable.filter_thumb_18, "Myth"));
        list.add(new Filter(R.drawable.filter_thumb_19, "Soft"));
        list.add(new Filter(R.drawable.filter_thumb_20, "Sweet"));
        list.add(new Filter(R.drawable.filter_thumb_21, "Forest"));
        filteradapter = new FilterAdapter(this, list);
        rvEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEffect.setAdapter(filteradapter);
    }

    @Override
    public void FilterMethod(int position) {
        try {
            gpuImage.setFilter(DataBinder.applyFilter(this, position));
            // Any failure in the filter step is logged and reported with a toast, and the previous
            // image stays on screen.
            piciv.setImageBitmap(gpuImage.getBitmapWithFilterApplied(Constant.bmp1));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system picker over external image media. REQUEST_GALLERY_IMAGE marks the result so
     * onActivityResult can send it to cropping.
     */
    public void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // A successful pick sets Constant.edit_image_crop to 1 and passes the chosen URI to
            // uCrop.
            if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY_IMAGE) {
                Constant.edit_image_crop = 1;
                cropImage(data.getData());
            }

            // uCrop returns with its own request code, so the cropped image is handled by this
            // second branch in a later call.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    handleUCropResult(data);
                } else {
                    setResultCancelled();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A crop result with no data closes this screen with RESULT_CANCELED.
     */
    private void handleUCropResult(Intent data) {
        if (data == null) {
            setResultCancelled();
            return;
        }
        final Uri resultUri = UCrop.getOutput(data);
        setResultOk(resultUri);
    }

    /**
     * If the URI is null or decoding throws IOException, null is stored in Constant.bmp1. The
     * picture view is then cleared, and later flips and filters fail inside their catch blocks.
     */
    private void setResultOk(Uri imagePath) {
        Bitmap bitmap = null;

        if (imagePath != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Constant.bmp1 = bitmap;

        piciv.setImageBitmap(Constant.bmp1);
    }

    /**
     * Returns RESULT_CANCELED with an empty intent to whatever started this activity, then closes
     * it.
     */
    private void setResultCancelled() {
        Intent cancelIntent = new Intent();
        setResult(RESULT_CANCELED, cancelIntent);
        finish();
    }

    private void cropImage(Uri sourceUri) {
        // The crop is written to the cache directory under the source's display name. getName
        // keeps only the last path segment, so a picked photo named IMG_1.jpg becomes
        // cacheDir/IMG_1.jpg, and cropping a photo with the same name again writes to that same
        // file.
        File file = new File(this.getCacheDir(), new File(queryName(this.getContentResolver(), sourceUri)).getName());
        Uri destinationUri = Uri.fromFile(file);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(IMAGE_COMPRESSION);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        if (lockAspectRatio) {
            options.withAspectRatio(ASPECT_RATIO_X, ASPECT_RATIO_Y);
        }
        if (setBitmapMaxWidthHeight) {
            options.withMaxResultSize(bitmapMaxWidth, bitmapMaxHeight);
        }
        // Starts the uCrop activity for a result. Its answer arrives in onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(this);
    }

    /**
     * Returns the DISPLAY_NAME column of the first row the resolver gives for the URI, closing the
     * cursor before it returns.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    /**
     * Only calls the default behaviour, which finishes the activity. The toolbar back button
     * routes through here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
