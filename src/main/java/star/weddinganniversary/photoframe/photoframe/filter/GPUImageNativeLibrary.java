/*
 * Loads the native "gpuimage-library" when the class is initialised and exposes its native
 * YUV-to-int-array converters and initializer.
 */
package star.weddinganniversary.photoframe.photoframe.filter;

import android.content.Context;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native boolean initGpuNativeLibrary(Context context);
}
