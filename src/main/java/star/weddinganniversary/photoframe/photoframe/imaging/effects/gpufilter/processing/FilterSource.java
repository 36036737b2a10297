/*
 * Holds one filter entry: where its image comes from (a resource id, an asset name or an in-memory
 * bitmap, chosen by sourceType), its display text, and the flags and levels that callers set and
 * read. loadBitmap is the one method with real logic; it branches on sourceType and reaches
 * resources through the stored context, so setContext must come before loading a RES or ASSERT
 * source. applyConfig does nothing in this class.
 */
package star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import star.weddinganniversary.photoframe.photoframe.photoutil.BitmapLoader;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.BitmapFilterCallback;

public abstract class FilterSource {
    public Context context;
    public Bitmap bitmap;
    public int resId;
    public String assetName;
    public String folder;
    public String label;
    public String description;
    /**
     * A boxed Boolean that this class never changes, so isVisible returns false unless the public
     * field is written from outside.
     */
    public Boolean visible = false;
    public boolean ready = false;
    public boolean applied = false;
    public boolean reversed = false;
    public boolean smooth = false;
    public int intensity = 0;
    public int opacity = 0;
    public SourceType sourceType;

    public void setIntensityAndReversed(int intensity, boolean reversed) {
        this.intensity = intensity;
        this.reversed = reversed;

    }

    /**
     * Also marks the source as reversed; call setIntensityAndReversed to set an intensity with
     * reversed false.
     */
    public void setIntensity(int intensity) {
        setIntensityAndReversed(intensity, true);
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Empty here, so this class never invokes the callback.
     */
    public void applyConfig(BitmapFilterCallback callback) {
    }

    public SourceType getSourceType() {
        return this.sourceType;
    }

    public boolean isApplied() {
        return this.applied;
    }

    public Boolean isSmooth() {
        return Boolean.valueOf(this.smooth);
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns null when no context has been set; loadBitmap passes that null on to BitmapLoader
     * for RES and ASSERT sources.
     */
    public Resources getResources() {
        if (context != null) {
            return context.getResources();
        }
        return null;
    }

    public String getFolder() {
        return this.folder;
    }

    public int getIntensity() {
        return this.intensity;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * The same fixed name is returned for every instance of this class.
     */
    public String getTypeName() {
        return "TRes";
    }

    /**
     * Returns null whenever assetName is unset, except for RES sources, which load by resId.
     */
    public Bitmap loadBitmap() {
        // For example, a CACHE source with a null assetName returns null here even when bitmap is
        // set, while the same source with any assetName returns bitmap.
        if (this.assetName == null && this.sourceType != SourceType.RES) {
            return null;
        }
        if (sourceType == SourceType.RES) {
            return BitmapLoader.loadFromResource(getResources(), this.resId);
        }
        // ASSERT sources are read by assetName, not by resId.
        if (sourceType == SourceType.ASSERT) {
            return BitmapLoader.loadFromAsset(getResources(), this.assetName);
        }
        // Any other sourceType, or none at all, returns the in-memory bitmap, which may itself be
        // null.
        return bitmap;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getResId() {
        return this.resId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAssetName() {
        return this.assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean isVisible() {
        return this.visible;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public enum SourceType {
        RES,
        ASSERT,
        FILTERED,
        ONLINE,
        CACHE;


    }

}
