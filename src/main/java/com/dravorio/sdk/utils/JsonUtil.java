/*
 * Builds, fills and unpacks org.json objects and arrays without passing JSON errors to the caller:
 * parse failures are logged through Logger.w and turned into empty results. The converters back to
 * Java arrays, lists and maps cast each element to the caller's type without checking it, so a
 * wrong type shows up only when the value is used.
 */
package com.dravorio.sdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject buildJSONObject(String jsonStr) {
        // Null, empty or malformed text all give an empty object, so the result is never null.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                Logger.w("[JsonUtil|buildJSONObject]==> build jsonObject failed:" + e);
            }
        }
        return new JSONObject();
    }

    public static JSONArray buildJSONArray(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONArray(jsonStr);
            } catch (JSONException e) {
                Logger.w("[JsonUtil|buildJSONObject]==> build jsonArray failed:" + e);
            }
        }
        return new JSONArray();
    }

    public static <T> JSONArray buildJSONArray(T[] arr) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty array gives an empty JSONArray; null elements inside a non-empty array
        // are still put.
        if (arr != null && arr.length > 0) {
            for (T t : arr) {
                jsonArray.put(t);
            }
        }
        return jsonArray;
    }

    @Deprecated
    public static JSONObject put(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt does nothing when the key or the value is null, so such a call returns an
            // empty object.
            jsonObject.putOpt(key, value);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        // A null target is replaced with a new object, so the caller must use the returned object
        // rather than its argument.
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public static <T> void toArray(JSONArray jsonArray, T[] result) {
        try {
            // result must hold at least jsonArray.length() slots; a shorter array throws
            // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
            for (int i = 0; i < jsonArray.length(); i++) {
                T t = (T) jsonArray.get(i);
                result[i] = t;
            }
        } catch (JSONException e) {
            Logger.w("[JsonUtil|toArray]==> jsonArray to array failed: " + jsonArray);
        }
    }

    public static <E> List<E> toList(JSONArray jsonArray) {
        List<E> result = new ArrayList<>(jsonArray.length());
        try {
            // Any failure stops the loop and returns the elements collected so far; a failure at
            // index 2 of 5, for example, returns two elements.
            for (int i = 0; i < jsonArray.length(); i++) {
                E e = (E) jsonArray.get(i);
                result.add(e);
            }
        } catch (Exception e) {
            Logger.w("[JsonUtil|toList]==> jsonArray to list failed: " + jsonArray + e);
        }
        return result;
    }

    public static <V> HashMap<String, V> toMap(JSONObject jsonObject) {
        // Null or empty input gives a new empty map, never null.
        if (jsonObject == null || jsonObject.length() == 0) return new HashMap<>();

        HashMap<String, V> result = new HashMap<>();
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // JSON null values are stored as the JSONObject.NULL marker, not as Java null.
                V value = (V) jsonObject.get(key);
                result.put(key, value);
            }
        } catch (JSONException e) {
            Logger.w("[JsonUtil|toMap]==> jsonObject to map failed: " + jsonObject + e);
        }
        return result;
    }

    @Deprecated
    public static JSONObject putType(String type) {
        return putType(new JSONObject(), type);
    }

    @Deprecated
    public static JSONObject putType(JSONObject jsonObject, String type) {
        if (jsonObject == null) jsonObject = new JSONObject();
        try {
            // Sets or overwrites the "type" key; a null type leaves the object unchanged.
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            Logger.w("[JsonUtil|putType]==> type: " + type);
        }
        return jsonObject;
    }
}
