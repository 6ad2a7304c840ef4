package tw.rallafen.project.hichannelandroid.interfaces;

/**
 * Definitions:
 *   Specify the methods required for a Hi-Channel activity
 */
public interface HbActivity {

    String getIdentifier();
    String getTitle();
    String getImageUrl();

    /**
     * Three separate availability checks: by time, by channel id, and for tabs.
     */
    boolean isAvailableToCheckIn(long currentTime);
    boolean isAvailableForChannel(String channelId);
    boolean isAvailableForTab();
}
