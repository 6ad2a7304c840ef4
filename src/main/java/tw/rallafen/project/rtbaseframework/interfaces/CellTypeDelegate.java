/*
 * Lets an item report an integer cell type.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

public interface CellTypeDelegate {
    int getCellType();
}
