package star.weddinganniversary.photoframe.photoframe.core.editor.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the indeterminate, not cancelable wait dialog; the caller shows it.
 */
public class CustomProgressDialog {

    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }
}
