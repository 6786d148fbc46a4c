/*
 * Typed wrappers over one private SharedPreferences file named by FILE_NAME, always reached
 * through the application context. Setters and remove write asynchronously through the apply
 * helper, putSync commits on the calling thread and reports success, and getters fall back to
 * null, 0 or false when the key is absent. clear is the one method that takes a file name, so it
 * can empty other preference files too.
 */
package com.obterex.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class FPSPUtil {

    public static final String FILE_NAME = "fp_sdk__core_pref";

    public static void putStr(Context context, String key, String value) {
        apply(context.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value));
    }

    public static String getStr(Context context, String key) {
        // Null default, so an absent key comes back as null rather than an empty string.
        return getStr(context, key, null);
    }

    /**
     * If the key holds a non-string value, SharedPreferences throws ClassCastException rather than
     * returning defVal.
     */
    public static String getStr(Context context, String key, String defVal) {
        return context.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, defVal);
    }

    public static void putInt(Context context, String key, int value) {
        apply(context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value));
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defVal) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(key, defVal);
    }

    public static void putBool(Context context, String key, boolean value) {
        apply(context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value));
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean defVal) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defVal);
    }

    public static void putLong(Context context, String key, long value) {
        apply(context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value));
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defVal) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getLong(key, defVal);
    }

    /**
     * @notice 该方法为同步方法，不推荐在主线程中调用
     */
    public static boolean putSync(Context ctx, String key, Object value) {
        // commit writes to disk before returning and gives false if the write fails; a null value
        // or a type not listed below adds nothing, so the call then commits an empty edit.
        SharedPreferences.Editor editor = ctx.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        return editor.commit();
    }

    public static boolean contains(Context ctx, String key) {
        return ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .contains(key);
    }

    public static void remove(Context ctx, String key) {
        apply(ctx.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(key));
    }

    /**
     * Uses the given file name, not FILE_NAME; passing FILE_NAME empties this class's own store.
     */
    public static void clear(Context ctx, String fileName) {
        apply( ctx.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit()
                .clear());
    }

    /**
     * Shared by all callers: once one apply call fails with NoSuchMethodError, every later write
     * in the process goes through commit.
     */
    private static boolean useApply = true;//editor.apply() 不可用（NoSuchMethodError）时改用 editor.commit()
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if(useApply){
                // apply updates the in-memory values at once and writes to disk in the background,
                // returning no result.
                editor.apply();
            }else{
                editor.commit();
            }
        }catch (NoSuchMethodError noMethod){
            // The flag flips before the retry so later writes skip the failing call; the same
            // editor is then committed so this write is not lost.
            useApply = false;
            editor.commit();
        }
    }
}
