package star.weddinganniversary.photoframe.photoframe.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static final String PREF_NAME = "photoEditor.DEF_NAME_PREF";
    public static final String SORT_BY_KEY = "photoEditor.KEY_SORT_BY";

    public static int getIntPref(Context context, String str) {
        // Returns 0 when the key is absent.
        return getPrefs(context).getInt(str, 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(PREF_NAME, 0);
    }
}
