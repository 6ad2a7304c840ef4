/*
 * Receives a clicked item of type T together with its position.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

public interface HolderCellClickListener<T> {
    void onHolderCellClicked(T t, int pos);
}
