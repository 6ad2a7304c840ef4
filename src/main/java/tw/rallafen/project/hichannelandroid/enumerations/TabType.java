/*
 * Two tab kinds: DEFAULT and FAVORITE.
 */
package tw.rallafen.project.hichannelandroid.enumerations;

public enum TabType {
    DEFAULT,
    FAVORITE
}
