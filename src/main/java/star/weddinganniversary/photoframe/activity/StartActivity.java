/*
 * Starts three flows from one screen: picking a photo to frame, picking a photo to edit, and
 * browsing saved pictures in a grid. Each button starts a check whose result comes back through
 * onPermissionsGranted. That method either fills the studio grid or opens the system picker with
 * the same request code, and onActivityResult uses that code to route the picked image. The frame
 * route copies the pick into the cache, decodes a screen-sized bitmap into the static
 * Constant.bmp1 and opens FrameActivity. The edit route passes the cached file's path to
 * PhotoEditActivity.
 */
package star.weddinganniversary.photoframe.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.adapter.AlbumAdapter;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader2;
import star.weddinganniversary.photoframe.photoframe.photoutil.ShareHelper;
import star.weddinganniversary.photoframe.utilslist.Constant;

/**
 * The launcher: a photo for a frame, a photo for the photo editor, or the studio of saved
 * pictures. Each asks for the storage permissions first.
 */
public class StartActivity extends RuntimePermissionsActivity {
    private GridView gvStudio;
    /**
     * Backs the grid adapter. showStudio refills this same list in place so the adapter, which
     * holds this instance, sees the change.
     */
    private final ArrayList<String> albumPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryCheck();
            }
        });
        findViewById(R.id.btnPhotoEditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryCheckPhotoedit();
            }
        });
        findViewById(R.id.btnMyCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStudioCheck();
            }
        });
        gvStudio = findViewById(R.id.gvStudio);
        gvStudio.setAdapter(new AlbumAdapter(albumPaths, this));
        gvStudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes albumPaths directly, so the list order must match what the
                // adapter shows.
                ShareHelper.viewImage(StartActivity.this, new File(albumPaths.get(position)));
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the studio code shows the grid; every other granted code is treated as a gallery
        // pick.
        if (requestCode == STUDIO_REQUEST_PERMISSIONS) {
            showStudio();
        } else {
            // The request code of the pick is the permission code, so the result says where the
            // photo goes.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // RuntimePermissionsActivity explains the denial with its dialog or snackbar.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI does nothing and shows no toast.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            if (requestCode == GALLERY_REQUEST_PERMISSIONS) {
                // The bitmap goes into the static Constant.bmp1 first; FrameActivity is started
                // only when decoding gave a bitmap.
                Constant.bmp1 = loadScreenSized(copyPick(data.getData(), "frame_source.jpg").getAbsolutePath());
                if (Constant.bmp1 == null) {
                    // Throwing here sends an unreadable pick to the same error toast as a failed
                    // copy.
                    throw new IOException("not a picture: " + data.getData());
                }
                startActivity(new Intent(this, FrameActivity.class));
            } else if (requestCode == GALLERY_PHOTOEDIT_REQUEST_PERMISSIONS) {
                // The edit route does not decode here; it hands over only the cached file's path,
                // under the key "picturePath".
                File file = copyPick(data.getData(), "photoedit_source.jpg");
                startActivity(new Intent(this, PhotoEditActivity.class).putExtra("picturePath", file.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies the picked picture to a readable file of the cache folder. */
    private File copyPick(Uri uri, String name) throws IOException {
        // Each route uses a fixed name, so a new pick overwrites that route's previous copy.
        File file = new File(getCacheDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. For example, a 10000-byte picture is
            // written in two passes of 8192 and 1808 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Loads the picture upright (BitmapLoader2 turns it by its EXIF orientation), halving its size
     * while its longer side stays at least the screen's. Null when the file is not a picture.
     */
    private Bitmap loadScreenSized(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves no positive width, which is how a non-picture is
        // detected.
        if (options.outWidth <= 0) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the screen's longer side, so the result does not depend on orientation.
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        options.inSampleSize = 1;
        // For example, with a screen of 1920 and a 4000x3000 picture: 4000/2 = 2000 >= 1920 gives
        // a sample of 2, and 4000/4 = 1000 < 1920 stops there. A picture smaller than the screen
        // keeps a sample of 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        // The target size is the sampled size; in the example above that is 2000x1500.
        return new BitmapLoader2(this).loadBitmap(path, options.outWidth / options.inSampleSize, options.outHeight / options.inSampleSize);
    }

    /** Lists the album folder's pictures, newest first, in the studio grid. */
    private void showStudio() {
        albumPaths.clear();
        // listFiles gives null when the folder does not exist yet, for example before anything has
        // been saved; the grid is then shown empty.
        File[] files = new File(Constant.pathtoSave(this)).listFiles();
        if (files != null) {
            // Sorts by path name. Names that start with date digits and then the milliseconds, as
            // TextAndEmojiActivity writes them, sort in time order, so the reverse below puts the
            // newest first.
            Arrays.sort(files);
            for (File file : files) {
                // Lower-casing lets ".JPG" and ".PNG" match too.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    albumPaths.add(file.getAbsolutePath());
                }
            }
            // Reverses only after filtering, so the list holds just the pictures, newest name
            // first.
            Collections.reverse(albumPaths);
        }
        ((AlbumAdapter) gvStudio.getAdapter()).notifyDataSetChanged();
    }
}
