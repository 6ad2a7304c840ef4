/*
 * Tests JSONUtils getters on one sample object. Values are coerced the way org.json's get methods
 * coerce them. When required is true, a missing key, a wrong type, a null source or a bad array
 * index throws ApiCodeException. When required is false, the getter returns null, 0 or false
 * instead.
 */
package tw.rallafen.project.rtbaseframework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONUtilsTest {

    private static final String TAG = "JSONUtilsTest";

    /**
     * Built fresh on each call, so no test sees another's changes.
     */
    private JSONObject sample() throws Exception {
        return new JSONObject("{\"code\":200,\"number\":\"7\",\"on\":true,\"list\":[{\"name\":\"a\"}]}");
    }

    @Test
    public void valuesAreCoercedAsOrgJsonDoes() throws Exception {
        // The number 200 comes back as "200", and the string "7" parses to the int 7.
        assertEquals("200", JSONUtils.getStringFromJSON(sample(), "code", TAG, true));
        assertEquals(7, JSONUtils.getIntegerFromJSON(sample(), "number", TAG, true));
        assertTrue(JSONUtils.getBooleanFromJSON(sample(), "on", TAG, true));
    }

    @Test
    public void aMissingOrMistypedValueThrowsWhenRequiredAndIsADefaultOtherwise() throws Exception {
        JSONObject json = sample();
        assertThrows(ApiCodeException.class, () -> JSONUtils.getStringFromJSON(json, "missing", TAG, true));
        assertThrows(ApiCodeException.class, () -> JSONUtils.getIntegerFromJSON(json, "missing", TAG, true));
        // "code" holds a number, not an object, so the object getter fails the same way a missing
        // key does.
        assertThrows(ApiCodeException.class, () -> JSONUtils.getJSONObjectFromJSON(json, "code", TAG, true));
        // A null source object also counts as missing.
        assertThrows(ApiCodeException.class, () -> JSONUtils.getJSONArrayFromJSON(null, "list", TAG, true));
        assertNull(JSONUtils.getStringFromJSON(json, "missing", TAG, false));
        assertEquals(0, JSONUtils.getIntegerFromJSON(json, "missing", TAG, false));
        assertFalse(JSONUtils.getBooleanFromJSON(json, "missing", TAG, false));
        assertNull(JSONUtils.getJSONArrayFromJSON(json, "missing", TAG, false));
        assertNull(JSONUtils.getJSONObjectFromJSON(json, "code", TAG, false));
    }

    @Test
    public void arrayGettersThrowOnABadElement() throws Exception {
        JSONArray list = sample().getJSONArray("list");
        assertEquals("a", JSONUtils.getJSONObjectFromJSONArray(list, 0, TAG).getString("name"));
        // The list has one element, so index 1 is past the end and -1 is below the start.
        assertThrows(ApiCodeException.class, () -> JSONUtils.getJSONObjectFromJSONArray(list, 1, TAG));
        assertThrows(ApiCodeException.class, () -> JSONUtils.getStringFromJSONArray(list, -1, TAG));
    }
}
