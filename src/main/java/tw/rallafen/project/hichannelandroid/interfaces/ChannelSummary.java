/*
 * Extends the base channel contract with an id, a program name, a background, a place and
 * conversion to a JSON object that can fail with ApiCodeException.
 */
package tw.rallafen.project.hichannelandroid.interfaces;

import org.json.JSONObject;

import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

/**
 * Definitions:
 *   The base class for channel summary classes
 */
public interface ChannelSummary extends BaseChannel {
    String getChannelId();
    String getProgramName();
    int getCategoryBackground();

    int getPlace();
    JSONObject toJSONObject() throws ApiCodeException;
}
