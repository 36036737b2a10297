/*
 * Callback that receives a newly chosen color as an int.
 */
package star.weddinganniversary.photoframe.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
