/*
 * Builds and starts intents to view or share image files, and rewrites the media store row of a
 * renamed image. Every view and share method turns files into Uris through toContentUri.
 * updateMediaEntry writes the description tag that PhotoTreeFiles.queryPhotoTreeItems filters on.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.phototree.bean.ItemData;

/**
 * Intent share helper class
 */
public class ShareHelper {
    
    /**
     * Adds no NEW_TASK flag, so unlike viewImageWithFlags it needs an activity context.
     */
    public static void viewImage(Context context, File file) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        myIntent.setDataAndType(toContentUri(file, context), "image/*");
        context.startActivity(myIntent);
    }

    public static void viewImageWithFlags(Context context, File file) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an activity. The grant lets the
        // viewer read the content Uri.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        myIntent.setDataAndType(toContentUri(file, context), "image/*");
        context.startActivity(myIntent);
    }
    
    /**
     * The list of extra intents is empty, so the chooser offers only the apps that resolve the
     * given intent, under the setas title.
     */
    public static Intent createChooser(Context context, Intent intent) {
        ArrayList<LabeledIntent> intents = new ArrayList<>();
        Intent otherAppsIntent = Intent.createChooser(intent, context.getString(R.string.setas));
        otherAppsIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new LabeledIntent[intents.size()]));
        return otherAppsIntent;
    }
    
    /**
     * Finds the row by the old path and writes the new title, the new path and the tag. It returns
     * true whenever the update does not throw, even if no row matched. Null arguments or an
     * exception give false.
     */
    public static boolean updateMediaEntry(Context context, ItemData oldItemData, ItemData newItemData) {
        if (context == null || oldItemData == null || newItemData == null) {
            return false;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", newItemData.getTitle());
            contentValues.put("description", "0xPhotoTree");
            contentValues.put("_data", newItemData.getPath());
            int updatedRows = contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues, "_data =? ", new String[] { oldItemData.getPath() });

            DebugLog.log("faiofhafahf== " + updatedRows);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The chooser is the activity actually started, so it also needs NEW_TASK. Any failure, such
     * as no app to share to or a file outside the provider's paths, shows the error toast.
     */
    public static void shareImage(Context context, File file) {
        try {
            Uri shareUri = toContentUri(file, context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            context.startActivity(
                    Intent.createChooser(sendIntent, context.getString(R.string.share))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareImages(List<File> files, Context context) {
        ArrayList<Uri> fileUris = new ArrayList<>();
        for (File file : files) {
            Uri contentUri = toContentUri(file, context);
            fileUris.add(contentUri);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    /**
     * From Android N on, file Uris cannot be passed to other apps, so a FileProvider Uri is used.
     * Its authority must match a declared provider, or getUriForFile throws.
     */
    public static Uri toContentUri(File f, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "star.weddinganniversary.photoframe.provider", f);
        }
        return Uri.fromFile(f);
    }

    /**
     * setPackage limits the send to one app, and the chooser still wraps it. A missing package is
     * not caught here.
     */
    public static void shareImageToPackage(String packageName, Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(file, context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_picture_to)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
