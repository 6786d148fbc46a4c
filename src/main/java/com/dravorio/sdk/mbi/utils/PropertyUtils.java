/*
 * Provides two stateless checks: one name pattern, reused for event names and property keys, and a
 * walk over a property object that stops at the first bad entry.
 */
package com.dravorio.sdk.mbi.utils;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks event names and properties before an event is stored.
 */
public class PropertyUtils {

    /**
     * An English letter first, then letters, digits and '_', 50 characters at most.
     */
    private static final Pattern NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{0,49}$");

    public static boolean isInvalidName(String name) {
        return name == null || !NAME.matcher(name).matches();
    }

    /**
     * No properties pass. Otherwise every key must be a valid name and every value a string,
     * number, boolean, object or array (not null).
     */
    public static boolean checkProperty(JSONObject properties) {
        if (properties == null) {
            return true;
        }
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt gives JSONObject.NULL for an explicit null, which matches none of the allowed
            // types and so fails. Nested objects and arrays are accepted as a whole; their
            // contents are not checked.
            Object value = properties.opt(key);
            if (isInvalidName(key) || !(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray)) {
                return false;
            }
        }
        return true;
    }
}
