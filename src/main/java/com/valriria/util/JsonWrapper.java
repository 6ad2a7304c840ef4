package com.valriria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad response body as a strict JSONObject: a missing key throws JSONException.
 */
public class JsonWrapper extends JSONObject {
    public JsonWrapper(String json) throws JSONException {
        super(json);
    }
}
