/*
 * Helpers for file names and free space on external storage. The free-space methods check the
 * mount state first and return a marker, "ERROR" or -1, instead of querying StatFs when storage is
 * not mounted; isLowStorage builds on getAvailableBytes.
 */
package star.weddinganniversary.photoframe.photoframe.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    public static final long BYTES_PER_MB = 1048576;
    public static final int MIN_FREE_MB = 2;

    public static String getFileExtension(String filename) {
        int p = filename.lastIndexOf('.');
        // The dot counts only if it lies after the last separator of either kind: "a/b.c" gives
        // "c", while "a.b/c" and names without a dot give null, and "x." gives an empty string.
        if (p > Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'))) {
            return filename.substring(p + 1);
        }
        return null;
    }

    public static String getAvailableSpaceText() {
        if (!isExternalStorageMounted()) {
            return "ERROR";
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(((long) stat.getAvailableBlocks()) * stat.getBlockSize());
    }

    public static long getAvailableBytes() {
        if (!isExternalStorageMounted()) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean isLowStorage() {
        // The -1 from an unmounted volume divides to 0 MB, so that case also reports low storage.
        return ((int) Math.floor((double) (getAvailableBytes() / BYTES_PER_MB))) < MIN_FREE_MB;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Formats a byte count as KB or MB with thousands separators.
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            size /= 1024;
            suffix = "KB";
            if (size >= 1024) {
                size /= 1024;
                suffix = "MB";
            }
        }
        StringBuilder sb = new StringBuilder(Long.toString(size));
        // Commas go every three digits from the right: 1,500,000,000 bytes becomes 1430 MB and
        // prints as "1,430MB", while values under 1024 get no suffix.
        for (int i = sb.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }
}
