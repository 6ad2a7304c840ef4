package tw.rallafen.project.hichannelandroid.interfaces;

/**
 * Definitions:
 *   Specify the required methods for the Hi-Channel Frequency
 */
public interface HbChannelFrequency {

    String getIdentifier();
    String getTitle();
    String getType();
    /**
     * The frequency is kept as a String, so no numeric format is imposed.
     */
    String getFrequency();
}
