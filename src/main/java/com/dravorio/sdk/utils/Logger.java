/*
 * Writes tagged log lines to the Android console, to a file, or to both, as chosen by a static
 * mode. File lines get a time stamp, level and tag, and are posted as messages to a handler that
 * appends them to puzzle.log on the thread whose looper the handler uses. init must run before any
 * file output: it stores the Application that the directory lookup needs and creates the handler,
 * which starts a fresh file. Warning and error lines are prefixed with the caller's file, line and
 * method, read from the stack.
 */
package com.dravorio.sdk.utils;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger {

    private static final String TAG = "puzzle";

    /**
     * Formats file time stamps as a two-digit year, month and day followed by 24-hour time.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Set by init; getExternalRootDir reads it to check the permission and to find the cache
     * directory.
     */
    private static Application mApplication;

    // 输出到控制台
    private static final int PRINT_CONSOLE = 1;

    // 输出到文件
    private static final int PRINT_FILE = 2;

    // 控制台和文件都输出
    private static final int PRINT_BOTH = 3;

    // 日志输出方式，默认为 PRINT_CONSOLE
    private static int PRINT_TYPE = PRINT_CONSOLE;

    /**
     * Only created by init; file output before init has no handler to post to and is dropped.
     */
    private static FileLogHandler logHandler;

    /**
     * When it is 0, debug lines are dropped; other levels are not affected.
     */
    private static int sdk_env = 1;

    public static void setLogMode(int mode) {
        // Expects PRINT_CONSOLE, PRINT_FILE or PRINT_BOTH; any other value matches no case in log,
        // so every message is then discarded.
        PRINT_TYPE = mode;
    }

    public static int getLogMode() {
        return PRINT_TYPE;
    }

    public static void setEnv(int env) {
        sdk_env = env;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        log('I', tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sdk_env == 0) {
            return;
        }
        log('D', tag, msg);
    }

    public static void w(String msg) {
        // Calls log directly rather than going through w(tag, msg), so the stack depth that
        // getFileLineMethod relies on stays the same.
        log('W', TAG, getFileLineMethod() + msg);
    }

    public static void w(String tag, String msg) {
        log('W', tag, getFileLineMethod() + msg);
    }

    public static void e(String msg) {
        log('E', TAG, getFileLineMethod() + msg);
    }

    public static void e(String tag, String msg) {
        log('E', tag, getFileLineMethod() + msg);
    }

    private static void log(char level, String tag, String msg) {
        switch (PRINT_TYPE) {
            case PRINT_CONSOLE:
                printConsole(level, tag, msg);
                break;
            case PRINT_FILE:
                // The time stamp is taken when the line is logged, not when the handler later
                // writes it.
                printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + level + "/" + tag + ": " + msg);
                break;
            case PRINT_BOTH:
                printConsole(level, tag, msg);
                printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + level + "/" + tag + ": " + msg);
                break;
        }

    }

    private static void printConsole(char level, String tag, String msg) {
        switch (level) {
            case 'E':
                Log.e(tag, msg);
                break;
            case 'W':
                Log.w(tag, msg);
                break;
            case 'V':
                Log.v(tag, msg);
                // verbose messages are also written at info level
            case 'I':
                Log.i(tag, msg);
                break;
            case 'D':
                // Long debug messages are split into 4000-character pieces, so a 9000-character
                // message is logged as three lines of 4000, 4000 and 1000 characters.
                if (msg.length() > 4000) {
                    for (int i = 0; i < msg.length(); i += 4000) {
                        if (i + 4000 < msg.length()) {
                            Log.d(tag, msg.substring(i, i + 4000));
                        } else {
                            Log.d(tag, msg.substring(i));
                        }
                    }
                } else {
                    Log.d(tag, msg);
                }
                break;
            default:
                Log.v(tag, msg);
                break;
        }
    }

    private static void printFile(String msg) {
        if (logHandler == null) {
            return;
        }

        // The line travels in obj and is written later, on the handler's looper thread, so the
        // caller does not wait for file IO.
        Message message = logHandler.obtainMessage();
        message.obj = msg;
        logHandler.sendMessage(message);
    }

    private static class FileLogHandler extends Handler {

        private File logFile;
        private FileOutputStream logOutput;

        /**
         * The no-argument Handler constructor binds to the current thread's looper, so the thread
         * that calls init decides where file writes run; deleting and then creating the file makes
         * each init start with an empty log.
         */
        public FileLogHandler() {
            try {
                logFile = getLogFile();
                if (logFile.exists()) {
                    logFile.delete();
                }
                logFile.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "Create puzzle.log file exception.");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                String line = msg.obj + "\n";
                byte[] bytes = line.getBytes("UTF-8");
                FileOutputStream fos = getOutputStream();
                if (fos != null) {
                    // FileOutputStream has no buffer, so each line reaches the file with this
                    // write.
                    fos.write(bytes, 0, bytes.length);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream getOutputStream() {
            // The stream is opened lazily on the first write; the file is deleted and created
            // again here too, so lines are appended to an empty file.
            if (logOutput == null) {
                synchronized (FileLogHandler.class) {
                    try {
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        logFile.createNewFile();
                    } catch (IOException e) {
                        Log.d(TAG, "Create puzzle.log file exception.");
                    }
                    try {
                        Log.d(TAG, "create FileOutputStream");
                        // true opens the file in append mode, so each line goes after the earlier
                        // ones while the stream stays open.
                        logOutput = new FileOutputStream(logFile, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return logOutput;
        }

    }

    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getLogFile() {
        return new File(getExternalRootDir(), "puzzle.log");
    }

    /**
     * 获取SDK外部目录，没有则返回App内部目录
     */
    private static File getExternalRootDir() {
        File rootDir;
        if (hasExternalStorage()) {
            // External storage is used only when it is mounted and WRITE_EXTERNAL_STORAGE is
            // granted; otherwise the app cache directory holds the puzzle folder.
            boolean hasPermission = (ContextCompat.checkSelfPermission(mApplication, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                rootDir = new File(Environment.getExternalStorageDirectory(), "puzzle");
            } else {
                rootDir = new File(mApplication.getCacheDir(), "puzzle");
            }
        } else {
            rootDir = new File(mApplication.getCacheDir(), "puzzle");
        }
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up later when the file is created.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    private static String getFileLineMethod() {
        // Index 0 is this method and index 1 is the w or e overload, so index 2 is the code that
        // called the logger.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        return "[SDK: " + traceElement.getFileName() + " | "
                + traceElement.getLineNumber() + " | " + traceElement.getMethodName() + "] ";
    }

    public static void init(Application application) {
        // The application must be stored before the handler is built, because the handler's
        // constructor reaches getExternalRootDir, which reads mApplication.
        mApplication = application;
        logHandler = new FileLogHandler();
    }
}
