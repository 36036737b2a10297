package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.util;

import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/**
 * An off-screen EGL surface of the given size that a renderer draws into; getBitmap reads it back.
 * Made, read and released on one thread.
 */
public class BitmapRenderTarget extends PixelBuffer {

    public BitmapRenderTarget(int width, int height) {
        super(width, height);
    }

    public void setInput(GLSurfaceView.Renderer renderer) {
        setRenderer(renderer);
    }

    public void release() {
        destroy();
    }
}
