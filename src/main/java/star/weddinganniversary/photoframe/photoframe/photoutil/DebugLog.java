/*
 * Sends messages to the Android log at debug level, all under one tag.
 */
package star.weddinganniversary.photoframe.photoframe.photoutil;

import android.util.Log;

public class DebugLog {
    public static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
