/*
 * Shows a message with a single OK button in the app's alert theme; onOk runs when OK is tapped,
 * and the dialog closes either way.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import star.weddinganniversary.photoframe.R;

public class DialogHelper {

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
