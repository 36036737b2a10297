/*
 * Writes debug-level log lines, either under the fixed tag "Collage" or under a tag the caller
 * gives.
 */
package star.weddinganniversary.photoframe.photoframe.core.collage.editor.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "Collage";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
