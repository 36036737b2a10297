/*
 * Static fields that the app uses to share image paths and a Uri.
 */
package star.weddinganniversary.photoframe.utilslist;

import android.net.Uri;

public class GlobUtils {
    public static String path;
    public static String newpath;
    public static Uri uri;
}
