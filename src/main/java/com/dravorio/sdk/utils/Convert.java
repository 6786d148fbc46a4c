/*
 * Parses a JSON object string into either a map or an Android Bundle holding its top-level
 * entries. Each method writes into its own static instance, which is created on first use and
 * cleared on every later call. So each call returns the same object as the previous call of that
 * method, and it overwrites what an earlier caller received.
 */
package com.dravorio.sdk.utils;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Convert {
    /**
     * Holds the object last parsed by either method; it is read only inside the call that set it.
     */
    private static JSONObject json;
    private static Map<String, Object> values;
    private static Bundle bundle;

    public static Map<String, Object> json2Map(String jsonStr) {
        if (values == null) {
            values = new ConcurrentHashMap<>();
        } else {
            values.clear();
        }

        try {
            json = new JSONObject(jsonStr);

            String key;
            // The put runs in the update clause, after the body has assigned the key, so each key
            // is stored with its own value; JSON null arrives as the JSONObject.NULL marker rather
            // than Java null.
            for (Iterator<?> it = json.keys(); it.hasNext(); values.put(key, json.opt(key))) {
                key = (String) it.next();
            }
        } catch (JSONException e) {
            // The map was already cleared before parsing, so a parse failure gives the caller an
            // empty map.
            e.printStackTrace();
        }

        return values;
    }

    public static Bundle json2Bundle(String jsonStr) {
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle.clear();
        }

        try {
            json = new JSONObject(jsonStr);

            String key;
            for (Iterator<?> it = json.keys(); it.hasNext(); ) {
                key = (String) it.next();
                Object obj = json.opt(key);
                // Only the listed boxed types are copied; a value matching none of them, such as a
                // nested object, an array or JSON null, is left out of the bundle.
                if (obj instanceof String) {
                    bundle.putString(key, (String) obj);
                } else if (obj instanceof Integer) {
                    bundle.putInt(key, (Integer) obj);
                } else if (obj instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) obj);
                } else if (obj instanceof Float) {
                    bundle.putFloat(key, (Float) obj);
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, (Double) obj);
                } else if (obj instanceof Long) {
                    bundle.putLong(key, (Long) obj);
                } else if (obj instanceof Byte) {
                    bundle.putByte(key, (Byte) obj);
                } else if (obj instanceof Character) {
                    bundle.putChar(key, (Character) obj);
                } else if (obj instanceof Short) {
                    bundle.putShort(key, (Short) obj);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }
}
