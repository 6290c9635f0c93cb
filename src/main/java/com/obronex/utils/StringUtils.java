/*
 * Null-safe checks for non-blank text, either directly or under a JSONObject key; a value of only
 * whitespace counts as empty.
 */
package com.obronex.utils;

import org.json.JSONObject;

public class StringUtils {

    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean hasText(JSONObject object, String key) {
        return object != null && object.has(key) && hasText(object.optString(key));
    }
}
