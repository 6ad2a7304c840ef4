/*
 * Common contract for request data that can render itself as a JSONObject.
 */
package tw.rallafen.project.rtbaseframework.reactives;

import org.json.JSONObject;

public interface ApiDataDelegate {

    JSONObject convertIntoJSON();

}
