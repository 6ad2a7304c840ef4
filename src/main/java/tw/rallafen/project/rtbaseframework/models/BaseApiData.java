/*
 * Base for data objects that hold their own HashMap copy of a string map and look up values by
 * key.
 */
package tw.rallafen.project.rtbaseframework.models;

import java.util.HashMap;
import java.util.Map;

public class BaseApiData {
    private Map<String, String> mDataMap;

    protected String retrieveData(String key) {
        // A null or empty key, a missing key, and a key stored with a null value all return null.
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (mDataMap.containsKey(key)) {
            return mDataMap.get(key);
        }
        return null;
    }

    protected BaseApiData(Map<String, String> map) {
        mDataMap = new HashMap<>(map);
    }

}
