/*
 * Three list kinds: DEFAULT, main page and search.
 */
package tw.rallafen.project.hichannelandroid.enumerations;

public enum ListType {
    DEFAULT,
    MAIN_PAGE,
    SEARCH
}
