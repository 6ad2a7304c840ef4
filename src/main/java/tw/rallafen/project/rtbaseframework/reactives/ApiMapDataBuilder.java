/*
 * Builds string request parameters in a HashMap that callers fill with chained setData calls. The
 * data can be read back per key, as a JSONObject, or as a copied map.
 */
package tw.rallafen.project.rtbaseframework.reactives;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiMapDataBuilder implements ApiHashMapDelegate {
    private Map<String, String> bDataMap;

    public ApiMapDataBuilder() {
        bDataMap = new HashMap<>();
    }

    @Override
    public ApiHashMapDelegate setData(String key, String value) {
        // Null or empty keys and null values are dropped without error, so the map never holds a
        // null key or value.
        if (key == null || key.isEmpty()) {
            return this;
        }
        if (value != null) {
            bDataMap.put(key, value);
        }
        return this;
    }

    @Override
    public String retrieveData(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (bDataMap.containsKey(key)) {
            // A missing key gives an empty string instead of null; since no null value is stored,
            // the concatenation returns the stored string unchanged.
            return "" + bDataMap.get(key);
        }
        return "";
    }

    @Override
    public JSONObject convertIntoJSON() {
        // Each call builds a new JSONObject from the current entries.
        return new JSONObject(bDataMap);
    }

    @Override
    public Map<String, String> getDataMap() {
        // Returns a copy, so changes by the caller do not reach the builder's own map.
        return new HashMap<>(bDataMap);
    }
}
