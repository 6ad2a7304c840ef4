/*
 * Seven named radio categories, such as music and news, plus DEFAULT.
 */
package tw.rallafen.project.hichannelandroid.enumerations;

public enum RadioType {
    DEFAULT,
    MUSIC,
    LIVING,
    NEWS,
    MIXTURE,
    FOREIGN_LANGUAGE,
    MULTI_CULTURE,
    TRANSPORTATION
}
