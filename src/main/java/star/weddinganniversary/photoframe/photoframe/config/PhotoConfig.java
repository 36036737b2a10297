/*
 * Holds shared constants: zoom and scale limits, four mode codes, name strings and the folder path
 * SaveBitmapTask writes photos into, computed once when the class loads.
 */
package star.weddinganniversary.photoframe.photoframe.config;

import android.os.Environment;

import java.io.File;

import star.weddinganniversary.photoframe.photoframe.util.Outline;

public class PhotoConfig {

    public static final float MAX_ZOOM = 2.0f;
    public static final int MAX_LEVEL = 5;
    public static final float SCALE_UP = 1.05f;
    public static final float SCALE_DOWN = 0.95f;
    public static final int DEFAULT_SIZE = 28;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    public static final String MIRROR_IMAGE_PREFIX = "img_mirror";
    public static final String APP_FOLDER_NAME = "0xPhotoTree";
    /**
     * Built from the external storage root joined with the Pictures directory, then passed with a
     * separator and the folder name to Outline.appendBoth.
     */
    public static final String SAVE_DIR_PATH = Outline.appendBoth(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append(Environment.DIRECTORY_PICTURES), File.separator, "Photo Tree");

}
