/*
 * Single callback signalling that more items should be loaded.
 */
package tw.rallafen.project.rtbaseframework.interfaces;

public interface HolderNeedToLoadMore {
    void onHolderNeedToLoadMore();
}
