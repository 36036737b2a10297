package star.weddinganniversary.photoframe.photoframe.phototree.ui.view.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import star.weddinganniversary.photoframe.photoframe.overlay.flare.BitmapOverlay;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.FrameOverlay;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.ImageLayer;
import star.weddinganniversary.photoframe.photoframe.overlay.flare.TransformableOverlay;

/**
 * A lens flare over the picture, drawn by a FrameOverlay: the light (light.png of the group's
 * asset folder) follows the finger, and the ghosts (layer_N.png) lie on the line through the
 * centre, turned and stretched towards the light.
 */
public class FlareView extends View {
    public static final String LIGHT = "light.png";
    public static final String LAYER_PREFIX = "layer_";

    public interface OnSizeChangedListener {
        void onSizeChanged(int oldW, int oldH, int w, int h);
    }

    public OnSizeChangedListener sizeChangedListener;
    public FrameOverlay overlay;
    public String group;
    public int alphaPercent = 100;
    /**
     * Alphas of the overlay's layers and then of its light, as loaded.
     */
    public List<Integer> baseAlphas = new ArrayList<>();

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (group != null) {
            setFlareGroup(group);
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(oldw, oldh, w, h);
        }
    }

    /**
     * folder is an asset folder ending in "/". The overlay is built for the current size, with
     * the light at (0.3 w, 0.3 h), and keeps the strength last set.
     */
    public void setFlareGroup(String folder) {
        this.group = folder;
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
        }
        baseAlphas.clear();
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            FrameOverlay o = new FrameOverlay();
            float refHeight = TransformableOverlay.REFERENCE_SIZE * h / w;
            try {
                String[] names = getContext().getAssets().list(folder.substring(0, folder.length() - 1));
                Arrays.sort(names);
                List<Bitmap> ghosts = new ArrayList<>();
                for (String name : names) {
                    if (name.startsWith(LAYER_PREFIX)) {
                        ghosts.add(decode(folder + name));
                    }
                }
                // Ghosts from 0.6 of the way towards the light to 1.2 beyond the centre.
                for (int i = 0; i < ghosts.size(); i++) {
                    Bitmap b = ghosts.get(i);
                    float t = ghosts.size() == 1 ? -0.5f : 0.6f - 1.8f * i / (ghosts.size() - 1);
                    float cy = refHeight / 2.0f * (1.0f - t);
                    ImageLayer layer = new ImageLayer(new RectF(400 - b.getWidth() / 2.0f, cy - b.getHeight() / 2.0f, 400 + b.getWidth() / 2.0f, cy + b.getHeight() / 2.0f), 0, 255);
                    layer.setBitmap(b);
                    o.addLayer(layer);
                    baseAlphas.add(255);
                }
                Bitmap light = decode(folder + LIGHT);
                BitmapOverlay frame = new BitmapOverlay(new RectF(0, 0, light.getWidth(), light.getHeight()), 0, 255);
                frame.setBitmap(light);
                o.setFrame(frame);
                baseAlphas.add(255);
            } catch (IOException e) {
                e.printStackTrace();
            }
            o.setSize(w, h);
            o.setTouchPoint(0.3f * w, 0.3f * h);
            overlay = o;
            applyAlpha();
        }
        invalidate();
    }

    private Bitmap decode(String path) throws IOException {
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * percent 0..100 of the loaded strength; each call starts from the loaded alphas, so calls
     * do not compound.
     */
    public void setGroupAlpha(int percent) {
        this.alphaPercent = percent;
        applyAlpha();
        invalidate();
    }

    private void applyAlpha() {
        if (overlay == null) {
            return;
        }
        for (int i = 0; i < overlay.layers.size(); i++) {
            overlay.layers.get(i).setAlpha(baseAlphas.get(i));
        }
        if (overlay.frame != null) {
            overlay.frame.setAlpha(baseAlphas.get(baseAlphas.size() - 1));
        }
        overlay.setAlphaPercent(alphaPercent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlay == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            overlay.setTouchPoint(event.getX(), event.getY());
        } else {
            overlay.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    /**
     * The flare alone on a transparent bitmap of the view's size; null before a group is shown.
     */
    public Bitmap getResultBitmap() {
        if (overlay == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(result));
        return result;
    }
}
