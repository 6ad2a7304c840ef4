package tw.rallafen.project.hichannelandroid.interfaces;

import tw.rallafen.project.rtbaseframework.interfaces.CellTypeDelegate;

/**
 * Definitions:
 *   Wrapper interface for any item with [_id] and [_place]
 *
 */
public interface IdPlaceWrapper extends CellTypeDelegate {
    /**
     * Implementers also satisfy CellTypeDelegate, alongside the id and place.
     */
    String getId();
    int getPlace();
}
