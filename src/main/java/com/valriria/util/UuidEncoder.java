package com.valriria.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The request's ac value: the uuid's UTF-8 bytes in URL-safe Base64, without padding or line
 * breaks ("" gives ""). The ad server checks it against the uuid.
 */
public class UuidEncoder {
    public static String encode(String uuid) {
        return Base64.encodeToString(uuid.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
