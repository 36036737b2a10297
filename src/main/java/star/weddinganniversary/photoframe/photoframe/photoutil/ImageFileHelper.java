package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the gallery in step with the saved pictures.
 */
public class ImageFileHelper {

    public static Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Deletes the file and its gallery row, then asks the scanner to look at the path again.
     */
    public static void deleteImage(Context context, String path) {
        new File(path).delete();
        try {
            context.getContentResolver().delete(getContentUri(), "_data=?", new String[]{path});
        } catch (SecurityException e) {
            // A store that refuses the row (or has none) leaves it to the scan below.
            e.printStackTrace();
        }
        notifySaved(context, path);
    }

    public static void notifySaved(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static void notifySavedLegacy(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("mime_type", "image/jpeg");
        context.getContentResolver().insert(getContentUri(), values);
    }
}
