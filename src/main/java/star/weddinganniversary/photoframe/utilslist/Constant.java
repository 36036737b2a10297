package star.weddinganniversary.photoframe.utilslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import java.io.File;

import star.weddinganniversary.photoframe.R;

/**
 * Values the screens hand to each other: the picked photo, the chosen frame, the framed picture
 * and the last saved file, with the album folder every save goes to.
 */
public class Constant {
    public static final String ALBUM = "WeddingAnniversaryPhotoFrame";

    public static Bitmap bmp1;
    public static Bitmap bmpEdit;
    public static Integer[] arrPortraitFrames = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4};
    public static int framePosition;
    public static int showEffect;
    public static int edit_image_crop;
    public static String path;

    /** The view drawn as it shows, children's translation, rotation and scale included. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String pathtoSave(Context context) {
        String state = Environment.getExternalStorageState();
        // Below API 29 the shared Pictures folder is used. From API 29 the app-specific external
        // directory is used. Without mounted external storage, internal files are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    return Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + Constant.ALBUM;
                } catch (Exception e) {
                    return Environment.getExternalStorageDirectory() + File.separator + Constant.ALBUM;
                }
            } else {
                return context.getFilesDir() + File.separator + Constant.ALBUM;
            }
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
            // getExternalFilesDir needs no storage permission and is removed with the app.
            return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + Constant.ALBUM;
        } else {
            return context.getFilesDir() + File.separator + Constant.ALBUM;
        }
    }
}
