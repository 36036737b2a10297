/*
 * Lists the images this app tagged in the media store and formats file names and sizes.
 * queryPhotoTreeItems asks the images content Uri for rows carrying the tag, newest first. It
 * keeps only rows whose file still exists and retitles each from the file name via stripExtension.
 * formatFileSize stands alone.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import star.weddinganniversary.photoframe.photoframe.phototree.bean.ItemData;

public class PhotoTreeFiles {
    
    /**
     * Example: 5,242,880 bytes gives 5120 KB, which is over 1024 and so becomes "5 MB". Division
     * by 1024 first truncates to whole kilobytes, so 1536 bytes gives "1 KB". Lengths up to 1024
     * give "0 KB".
     */
    public static String formatFileSize(long length) {
        DecimalFormat dff = new DecimalFormat("###.#");
        String unit = " KB";
        float size = 0.0f;
        if (length > 1024) {
            float scaled = (float) (length / 1024);
            if (scaled > 1024.0f) {
                scaled /= 1024.0f;
                if (scaled > 1024.0f) {
                    size = scaled / 1024.0f;
                    unit = " GB";
                } else {
                    size = scaled;
                    unit = " MB";
                }
            } else {
                size = scaled;
            }
        }
        return dff.format(size) + unit;
    }
    
    /**
     * "photo.jpg" becomes "photo" and "a.b.png" becomes "a.b". With no dot, lastIndexOf is -1 and
     * substring throws, so the name is returned unchanged.
     */
    public static String stripExtension(String filename) {
        try {
            return filename.substring(0, filename.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;

    }
    public static ArrayList<ItemData> queryPhotoTreeItems(Context context) {
        ArrayList<ItemData> newPhotoset = new ArrayList<>();
        // A null context yields an empty list rather than an exception.
        if (context == null) {
            return newPhotoset;
        }
        String[] projection = {"title", "_data", "_size", "date_added"};
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        // The tag must equal the description value written by ShareHelper.updateMediaEntry. The
        // cursor is closed on leaving the try, whether the rows were read or an exception came.
        try (Cursor cursor = context.getContentResolver().query(ImageFileHelper.getContentUri(), projection, "description = '0xPhotoTree' ", null, "date_added DESC")) {
            if (cursor == null) {
                return new ArrayList<>();
            }
            // With no rows, moveToFirst leaves the cursor after the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                int size = cursor.getInt(cursor.getColumnIndex("_size"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                // date_added is in seconds, hence the multiplication by 1000 to get milliseconds
                // for Date.
                simpleDateFormat.format(new Date(1000 * dateAdded));
                ItemData itemData = new ItemData(title, path, size, dateAdded, false);
                File file = new File(path);
        
                // Rows whose file is gone from disk are dropped, so the list can be shorter than
                // the cursor.
                if (file.exists()) {
                    title = stripExtension(file.getName());
                    itemData.setTitle(title);
                    newPhotoset.add(itemData);
                }

                DebugLog.log("faiofhafahf111== " + title);
            }
            return newPhotoset;
        } catch (Exception e) {
            e.printStackTrace();
            return newPhotoset;
        }
    }
}
