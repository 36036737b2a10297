/*
 * Callbacks that receive the index of an item when it is pressed and when it is released.
 */
package star.weddinganniversary.photoframe.photoframe.core.collage.editor.listener;

public interface SelectionListener {
    void onItemPressed(int index);

    void onItemReleased(int index);
}
