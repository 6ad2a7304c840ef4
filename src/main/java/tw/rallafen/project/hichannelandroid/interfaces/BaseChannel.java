package tw.rallafen.project.hichannelandroid.interfaces;

import tw.rallafen.project.hichannelandroid.enumerations.RadioType;

/**
 * Definitions:
 *   The base class for all radio channel.
 */
public interface BaseChannel {
    /**
     * Common to ChannelDetail and ChannelSummary, which both extend this interface.
     */
    RadioType getChannelType();
    String getChannelTitle();
    String getChannelImage();
}
