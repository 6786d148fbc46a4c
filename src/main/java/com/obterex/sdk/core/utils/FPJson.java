/*
 * JSON helpers over org.json and fastjson. The key-based opt methods give a fresh empty
 * JSONObject, JSONArray or "" instead of null when the root is null, the key is empty or the value
 * is missing (the three-argument optString gives the caller's default), and parse failures are
 * logged rather than thrown. Conversion methods move between JSONArray and Java arrays or lists
 * with unchecked casts, and the fastjson methods map strings to and from Java objects.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obterex.sdk.core.log.FPLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FPJson {

    private FPJson() {}

    public static JSONObject toJObject(String content) {
        // Null, empty and malformed text all end in the same empty JSONObject, so an empty result
        // does not show which happened.
        if (!TextUtils.isEmpty(content)) {
            try {
                return new JSONObject(content);
            } catch (Exception e) {
                FPLog.w("[FPJson|toJObject] build jsonObject failed: " + content, e);
            }
        }
        return new JSONObject();
    }

    public static JSONArray toJArray(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                return new JSONArray(content);
            } catch (Exception e) {
                FPLog.w("[FPJson|toJArray] build jsonArray failed: "+ content, e);
            }
        }
        return new JSONArray();
    }

    public static <T> JSONArray toJArray(T[] items) {
        JSONArray jArray = new JSONArray();
        if (null == items || items.length <= 0) {
            return jArray;
        }
        for (T item : items) {
            jArray.put(item);
        }
        return jArray;
    }

    /**
     * arr must have at least jsonArray.length() slots; only JSONException is caught, so a short
     * array or an element the array cannot store throws out of this method.
     */
    public static <T> void toArray(JSONArray jsonArray, T[] arr) {
        try {
            for (int i=0; i<jsonArray.length();++i) {
                arr[i] = (T) jsonArray.get(i);
            }
        } catch (JSONException e) {
            FPLog.w("[FPJson|toArray] jsonArray to array failed: " + jsonArray, e);
        }
    }

    public static <T> List<T> toList(JSONArray jArray) {
        List<T> list = new ArrayList<>();
        if (null == jArray || jArray.length() == 0) {
            return list;
        }
        try {
            for (int i=0;i < jArray.length(); ++i) {
                // The cast is unchecked, so a wrong T only fails where the caller reads an
                // element, not here.
                list.add((T) jArray.opt(i));
            }
        } catch (Exception e) {
            FPLog.w("[FPJson|toList] jsonArray to list failed: " + jArray, e);
        }
        return list;
    }

    public static void put(JSONObject root, String key, Object value) {
        try {
            // putOpt does nothing when key or value is null, so putting null leaves an existing
            // entry in place rather than removing it.
            root.putOpt(key, value);
        } catch (Exception e) {
            FPLog.w("[FPJson|put] key:" + key + " ,value:" + value, e);
        }
    }

    public static JSONObject optJObject(JSONObject root, String key) {
        JSONObject obj = null;
        if (null != root && !TextUtils.isEmpty(key)) {
            obj = root.optJSONObject(key);
        }
        if (null == obj) {
            obj = new JSONObject();
        }
        return obj;
    }

    public static JSONArray optJArray(JSONObject root, String key) {
        JSONArray arr = null;
        if (null != root && !TextUtils.isEmpty(key)) {
            arr = root.optJSONArray(key);
        }
        if (null == arr) {
            arr = new JSONArray();
        }
        return arr;
    }

    public static String optString(JSONObject root, String key) {
        String ret = null;
        if (null != root && !TextUtils.isEmpty(key)) {
            // org.json's optString returns "" for a missing key and the text form of a non-string
            // value, e.g. 5 becomes "5".
            ret = root.optString(key);
        }
        if (null == ret) {
            ret = "";
        }
        return ret;
    }

    public static String optString(JSONObject root, String key, String defaultValue) {
        String ret = null;
        if (null != root && !TextUtils.isEmpty(key)) {
            ret = root.optString(key, defaultValue);
        }
        if (null == ret) {
            // Reached only for a null root or empty key, or when the caller's defaultValue itself
            // is null.
            ret = defaultValue;
        }
        return ret;
    }

    public static int optInt(JSONObject root, String key) {
        int ret = 0;
        if (null != root && !TextUtils.isEmpty(key)) {
            // A missing or non-numeric value gives 0, so 0 cannot be told apart from absence; the
            // defaulting overload below covers that case.
            ret = root.optInt(key);
        }
        return ret;
    }

    public static int optInt(JSONObject root, String key, int defaultValue) {
        int ret = defaultValue;
        if (null != root && !TextUtils.isEmpty(key)) {
            ret = root.optInt(key, defaultValue);
        }
        return ret;
    }

    public static long optLong(JSONObject root, String key) {
        long ret = 0;
        if (null != root && !TextUtils.isEmpty(key)) {
            ret = root.optLong(key);
        }
        return ret;
    }

    public static long optLong(JSONObject root, String key, long defaultValue) {
        long ret = defaultValue;
        if (null != root && !TextUtils.isEmpty(key)) {
            ret = root.optLong(key, defaultValue);
        }
        return ret;
    }

    public static boolean optBool(JSONObject root, String key) {
        boolean ret = false;
        if (null != root && !TextUtils.isEmpty(key)) {
            // A string "true" or "false" is coerced too; anything else gives false.
            ret = root.optBoolean(key);
        }
        return ret;
    }

    public static <T> T opt(JSONArray root, int index) {
        T value = null;
        try {
            if (null != root) {
                // get throws for an out-of-range index, which is logged and yields null; a value
                // of the wrong T only fails later where the caller uses it.
                value = (T) root.get(index);
            }
        } catch (Exception e) {
            FPLog.w("[FPJson|opt] get value failed from JSONArray");
        }
        return value;
    }

    /**
     * Copies o1's entries, then o2's, so on a shared key o2 wins; e.g. {a:1,b:2} merged with {b:3}
     * gives {a:1,b:3}. Neither input is changed, but nested objects and arrays are shared with the
     * result, not copied.
     */
    public static JSONObject mergeNewJObject(JSONObject o1, JSONObject o2) {
        JSONObject obj = new JSONObject();
        if (null != o1) {
            Iterator<String> keys = o1.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(obj, key, o1.opt(key));
            }
        }
        if (null != o2) {
            Iterator<String> keys = o2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(obj, key, o2.opt(key));
            }
        }
        return obj;
    }

    /**
     * Shallow copy: nested JSONObject and JSONArray values are the same instances in both objects,
     * so changing one shows in the other; any failure returns the entries copied so far.
     */
    public static JSONObject clone(JSONObject originObj) {
        JSONObject newObj = new JSONObject();

        try {
            if (null != originObj) {
                Iterator<String> iterator = originObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newObj.put(key, originObj.get(key));
                }
            }
        } catch (Exception e) {
            FPLog.w("[FPJson|clone] clone JSONObject failed", e);
        }
        return newObj;
    }

    public static <T> T fromJson(String content) {
        return JSON.parseObject(content, new TypeReference<T>(){});
    }

    public static <T> T fromJson(String content, Class<T> clazz) {
        return JSON.parseObject(content, clazz);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
