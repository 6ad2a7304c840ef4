/*
 * Request data built from nested JSON objects and arrays. The setters return the delegate for
 * chaining, and every method may raise ApiCodeException.
 */
package tw.rallafen.project.rtbaseframework.reactives;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiJSONObjectDelegate extends ApiDataDelegate {

    ApiDataDelegate setJSONObject(String key, JSONObject jsonObject) throws ApiCodeException;

    ApiDataDelegate setJSONArray(String key, JSONArray jsonArray) throws ApiCodeException;

    JSONObject retrieveJSONObject(String key) throws ApiCodeException;

    JSONArray retrieveJSONArray(String key) throws ApiCodeException;

}
