/*
 * Reads settings from one SharedPreferences file, PREF_NAME, opened in private mode on each call;
 * getIntPref returns 0 for any key never stored there.
 */
package star.weddinganniversary.photoframe.photoframe.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static final String PREF_NAME = "photoEditor.DEF_NAME_PREF";
    public static final String SORT_BY_KEY = "photoEditor.KEY_SORT_BY";

    public static int getIntPref(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
