/*
 * String helpers: two template formatters, a null-tolerant toString, and number parsers that log
 * bad input and return 0 or a given default instead of throwing.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import com.obterex.sdk.core.log.FPLog;

public final class FPStrUtil {

    public static String format(String format, Object... args) {
        // An empty format or no arguments returns the format untouched, braces included.
        if (TextUtils.isEmpty(format) || 0 == args.length) {
            return format;
        }
        try {
            StringBuilder formatted = new StringBuilder(format.length() * 2);
            char braceLeft = '{';
            char braceRight = '}';
            int idxLeftParen = 0;
            int idxRightParen = 0;
            int count = 0;
            int start = 0;
            int argsIdx = 0;
            // A placeholder is a '{' followed later by a '}', and the text between them is
            // dropped, so arguments fill placeholders in order, not by the number written. E.g.
            // format("a{0}b{1}", 7, 8): at the first '}' "a" and 7 are appended and start moves
            // past it, then "b" and 8, giving "a7b8".
            for (int i = 0, len = format.length(); i < len; i++) {
                char ch = format.charAt(i);
                if (ch == braceLeft) {
                    idxLeftParen = i;
                } else if (ch == braceRight) {
                    idxRightParen = i;
                    count++;
                }
                if (count > 0 && idxRightParen > idxLeftParen) {
                    // With more placeholders than arguments, args[argsIdx++] throws and the catch
                    // logs and returns an empty string; extra arguments are ignored.
                    formatted.append(format, start, idxLeftParen).append(args[argsIdx++]);
                    count = 0;
                    start = idxRightParen + 1;
                }
            }
            formatted.append(format, start, format.length());
            return formatted.toString();
        } catch (Exception e) {
            StringBuilder logMsg = new StringBuilder(format.length()*2);
            logMsg.append(format).append('#');
            for(Object arg : args) {
                logMsg.append(arg).append('|');
            }
            FPLog.w("[FPStrUtil|format] str format failed: " + logMsg, e);
        }
        return "";
    }

    /**
     * Replaces the first occurrence of each field name with the value at the same index, e.g. "Hi
     * NAME, AGE" with {"NAME","AGE"} and "Ann","7" gives "Hi Ann, 7". fieldNames must be listed in
     * the order they appear in origStr, since each slice is copied from the end of the previous
     * match; mismatched array lengths return origStr as is.
     */
    public static String format(String origStr, String[] fieldNames, String... fieldValues) {
        if (TextUtils.isEmpty(origStr) || 0 == fieldValues.length || fieldNames.length != fieldValues.length) {
            return toString(origStr);
        }
        int startIdx = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            int findIdx = origStr.indexOf(fieldName);
            // A name not found is skipped together with its value.
            if (findIdx < 0) {
                continue;
            }
            sb.append(origStr, startIdx, findIdx);

            startIdx = findIdx + fieldName.length();

            String val = fieldValues[i];
            sb.append(val);
        }
        sb.append(origStr, startIdx, origStr.length());
        return sb.toString();
    }

    public static String toString(Object origObj) {
        if (null == origObj) {
            FPLog.d("[FPStrUtil|toString] obj is null");
            // Returns null, not "", for a null object; the two-argument overload gives a fallback
            // instead.
            return null;
        }
        return origObj.toString();
    }

    public static String toString(Object origObj, String defaultValue) {
        if (null == origObj) {
            return defaultValue;
        }
        return origObj.toString();
    }

    /**
     * 0 comes back for null, empty, non-numeric or out-of-range text, e.g. "3000000000" or "12.5"
     * both give 0, so 0 alone does not mean the text said 0.
     */
    public static int toInt(String intStr) {
        int result = 0;
        if (!TextUtils.isEmpty(intStr)) {
            try {
                result = Integer.parseInt(intStr);
            } catch (NumberFormatException e) {
                FPLog.w("[FPStrUtil|toInt] parse failed, str=" + intStr, e);
            }
        }
        return result;
    }

    public static long toLong(String longStr) {
        long result = 0;
        if (!TextUtils.isEmpty(longStr)) {
            try {
                result = Long.parseLong(longStr);
            } catch (NumberFormatException e) {
                FPLog.w("[FPStrUtil|toLong] parse failed, str=" + longStr, e);
            }
        }
        return result;
    }

    public static long toLong(String longStr, long defVal) {
        long result = defVal;
        if (!TextUtils.isEmpty(longStr)) {
            try {
                result = Long.parseLong(longStr);
            } catch (NumberFormatException e) {
                FPLog.w("[FPStrUtil|toLong] parse failed, str=" + longStr, e);
            }
        }
        return result;
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3" and "NaN".
     */
    public static float toFloat(String floatStr) {
        float result = 0;
        if (!TextUtils.isEmpty(floatStr)) {
            try {
                result = Float.parseFloat(floatStr);
            } catch (NumberFormatException e) {
                FPLog.w("[FPStrUtil|toFloat] parse failed, str=" + floatStr, e);
            }
        }
        return result;
    }

}
