package star.weddinganniversary.photoframe.photoframe.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    public static int[] getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. With density 2.0 (xhdpi), 16 gives 32.
        return Math.round(getDensityScale(context) * dp);
    }

    public static float getDensityScale(Context context) {
        // The logical density: 1.0 at the 160 dpi baseline, where one unit equals one pixel.
        return context.getResources().getDisplayMetrics().density;
    }
}
