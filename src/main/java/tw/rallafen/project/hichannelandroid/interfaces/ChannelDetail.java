package tw.rallafen.project.hichannelandroid.interfaces;

import java.util.List;

/**
 * Definitions:
 *   The base class for channel detail classes.
 */
public interface ChannelDetail extends BaseChannel {
    String getChannelArea();
    String getChannelDescription();
    /**
     * In ChannelDetailImpl this is never null; it is empty when the JSON has no list.
     */
    List<RadioProgram> getProgramList();
}
