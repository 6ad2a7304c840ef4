package tw.rallafen.project.hichannelandroid.interfaces;

import java.util.List;

/**
 * Definitions:
 *   Yahoo ad response simplifier, with essentials or the response
 */
public interface YahooAdResponse {
    /**
     * isComplete true selects the complete event's tracking URL; false selects the midpoint's.
     */
    String getTrackingEventUrl(boolean isComplete);
    List<String> getImpressionUrlList();
    String getAdMediaUrl();
    String getClickThroughUrl();
}
