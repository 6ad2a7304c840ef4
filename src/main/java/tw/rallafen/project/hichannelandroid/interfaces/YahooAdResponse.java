package tw.rallafen.project.hichannelandroid.interfaces;

import java.util.List;

/**
 * Definitions:
 *   Yahoo ad response simplifier, with essentials or the response
 */
public interface YahooAdResponse {
    /**
     * isClick true selects the click tracking URL; false selects the other event.
     */
    String getTrackingEventUrl(boolean isClick);
    List<String> getImpressionUrlList();
    String getAdMediaUrl();
    String getClickThroughUrl();
}
