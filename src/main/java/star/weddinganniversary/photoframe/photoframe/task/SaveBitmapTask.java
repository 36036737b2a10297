/*
 * Saves one bitmap as a timestamped JPEG on a background thread while a progress dialog shows.
 * onPreExecute shows the dialog, doInBackground writes the file through BitmapSaver and announces
 * it through ImageFileHelper, and onPostExecute dismisses the dialog, hands the bitmap to
 * BitmapLoader.recycle, then either calls the listener with the path or shows a failure toast. The
 * saved flag and savedPath carry the result from the worker thread to the UI-thread callback, so
 * the listener must be set before the task runs.
 */
package star.weddinganniversary.photoframe.photoframe.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.util.Outline;
import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;
import star.weddinganniversary.photoframe.photoframe.core.editor.common.dialog.CustomProgressDialog;
import star.weddinganniversary.photoframe.photoframe.config.PhotoConfig;
import star.weddinganniversary.photoframe.photoframe.photoutil.ImageFileHelper;
import star.weddinganniversary.photoframe.photoframe.app.core.editor.util.BitmapSaver;
import star.weddinganniversary.photoframe.photoframe.photoutil.DebugLog;

public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
    public Bitmap bitmap;
    public boolean saved;
    public String savedPath;
    public Context context;
    public SaveListener listener;
    public final ProgressDialog progressDialog;

    public SaveBitmapTask(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        // The dialog is created once per task here, so each task instance shows its own dialog.
        progressDialog = CustomProgressDialog.create(context, context.getResources().getString(R.string.please));
    }


    @Override
    public Void doInBackground(Void... voids) {
        // A null bitmap leaves saved false, which makes onPostExecute show the failure toast.
        if (bitmap != null) {
            saved = saveBitmap(context, bitmap);
        }

        if (saved) {
            ImageFileHelper.notifySaved(context, savedPath);
            // Below Android 10 an extra legacy notification follows the general one for the same
            // path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ImageFileHelper.notifySavedLegacy(context, savedPath);
            }
        }
        return null;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Skips dismissing when the dialog is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bitmap != null) {
            BitmapLoader.recycle(bitmap);
        }
        // With no listener set, a successful save ends silently.
        if (saved) {
            if (listener != null) {
                listener.onSaved(savedPath);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean saveBitmap(Context context, Bitmap bitmap) {
        File folder = new File(PhotoConfig.SAVE_DIR_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name is photo_ followed by an underscore-led date-time stamp to the second and .jpg,
        // so two saves in the same second share the timestamp part.
        File photoFile = new File(PhotoConfig.SAVE_DIR_PATH,
                Outline.startBuilder("photo_")
                        .append(DateFormat.format("_yyyy-MM-dd_HH-mm-ss",
                                new Date()))
                        .append(".jpg").toString());
        // Set before writing, so it holds the path even when the write fails; callers only see it
        // when saved is true.
        savedPath = photoFile.getAbsolutePath();
        boolean written = BitmapSaver.save(bitmap,
                photoFile.getAbsolutePath());
        DebugLog.log("fapfjpaf==" + photoFile);
        return written;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * onSaved runs on the UI thread from onPostExecute and receives the absolute file path.
     */
    public interface SaveListener {
        void onSaved(String savedPath);
    }
}
