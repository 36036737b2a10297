package star.weddinganniversary.photoframe.photoframe.core.feature.common.device.util.screen;

import android.content.Context;

import star.weddinganniversary.photoframe.photoframe.util.DisplayUtils;

/**
 * Screen size in pixels, for fitting an editor view into the screen.
 */
public class ScreenMetrics {
    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenSize(context)[1];
    }

    /**
     * The fitting area is measured in pixels, so a size passes through unchanged: a 1080 px wide
     * screen gives a 1080 px wide area.
     */
    public static int getScaledSize(Context context, int size) {
        return size;
    }
}
