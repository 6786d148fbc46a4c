package com.obterex.sdk.core.log;

import android.util.Log;

import com.obterex.sdk.core.utils.FPStrUtil;

/**
 * Logcat wrapper; nothing is printed unless setLogEnable(true) has been called.
 */
public final class FPLog {

    public static final String TAG = "FPSDK";
    // tools
    private static final int CHUNK_SIZE = 4000;
    // switch
    private static boolean DEBUG = false;

    /**
     * Process-wide switch; it defaults to off.
     */
    public static void setLogEnable(boolean logEnable) {
        DEBUG = logEnable;
    }

    /**
     * Send a DEBUG log message.
     */
    public static void d(String msg) {
        if (DEBUG)
            log(Log.DEBUG, msg);
    }


    /**
     * Send a DEBUG log message.
     *
     * @param format  format string of the log message
     * @param objects arguments of the format string
     */
    public static void d(String format, Object... objects) {
        if (DEBUG)
            log(Log.DEBUG, FPStrUtil.format(format, objects));
    }

    /**
     * Send an INFO log message.
     */
    public static void i(String msg) {
        if (DEBUG)
            log(Log.INFO, msg);
    }

    /**
     * Send an INFO log message.
     *
     * @param format  format string of the log message
     * @param objects arguments of the format string
     */
    public static void i(String format, Object... objects) {
        if (DEBUG)
            log(Log.INFO, FPStrUtil.format(format, objects));
    }

    /**
     * Send a WARNING log message.
     */
    public static void w(String msg) {
        if (DEBUG)
            log(Log.WARN, msg);
    }

    /**
     * Send a WARNING log message and log the exception.
     *
     * @param msg the message you would like logged
     * @param t   an exception to log
     */
    public static void w(String msg, Throwable t) {
        // Throwable variants call Log directly and are not split into chunks.
        if (DEBUG)
            Log.w(TAG, msg, t);
    }

    /**
     * Send a WARNING log message
     *
     * @param t       an exception to log
     * @param format  format string of the log message
     * @param objects arguments of the format string
     */
    public static void w(Throwable t, String format, Object... objects) {
        if (DEBUG)
            Log.w(TAG, FPStrUtil.format(format, objects), t);
    }

    /**
     * Send a WARNING log message
     *
     * @param format  format string of the log message
     * @param objects arguments of the format string
     */
    public static void wf(String format, Object... objects) {
        if (DEBUG)
            log(Log.WARN, FPStrUtil.format(format, objects));
    }

    /**
     * Send an ERROR log message.
     */
    public static void e(String msg) {
        // Plain messages go straight to Log.e without chunking, unlike ef.
        if (DEBUG)
            Log.e(TAG, msg);
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param msg the message you would like logged
     * @param t   an exception to log
     */
    public static void e(String msg, Throwable t) {
        if (DEBUG)
            Log.e(TAG, msg, t);
    }

    /**
     * Send an ERROR log message
     */
    public static void e(Throwable t, String format, Object... objects) {
        if (DEBUG)
            Log.e(TAG, FPStrUtil.format(format, objects), t);
    }

    /**
     * Send an ERROR log message
     *
     * @param format  format string of the log message
     * @param objects arguments of the format string
     */
    public static void ef(String format, Object... objects) {
        if (DEBUG)
            log(Log.ERROR, FPStrUtil.format(format, objects));
    }

    /**
     * Internal method for logging messages. This method handles times when the log messages length exceed the sample
     * size by dividing the log message into chunks no greater than the chunk size.
     *
     * @param level The level to log the message at
     * @param msg   the message you would like logged
     */
    private static void log(int level, String msg) {
        // A null message is dropped silently.
        if (msg == null)
            return;
        final int strLength = msg.length();
        // Logcat truncates long lines, so messages of 4000 characters or more are printed in
        // pieces.
        if (strLength >= CHUNK_SIZE) {
            int start = 0;
            try {
                while (start < strLength) {
                    // The end index is clamped to the length, so 9000 characters print as 0-4000,
                    // 4000-8000 and 8000-9000.
                    switchLog(level, msg.substring(start, Math.min((strLength - start), CHUNK_SIZE) + start));
                    start += CHUNK_SIZE;
                }
            } catch (Exception ex) {
                Log.w(TAG, "[FPLog|log] print log info failed: " + msg, ex);
            }
        } else {
            switchLog(level, msg);
        }
    }

    private static void switchLog(int level, String msg) {
        // Levels other than these four print nothing.
        switch (level) {
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
        }
    }

}
