/*
 * Request data held as string key-value pairs, with a setter that returns the delegate for
 * chaining.
 */
package tw.rallafen.project.rtbaseframework.reactives;

import java.util.Map;

public interface ApiHashMapDelegate extends ApiDataDelegate {

    ApiHashMapDelegate setData(String key, String value);

    String retrieveData(String key);

    Map<String, String> getDataMap();

}
