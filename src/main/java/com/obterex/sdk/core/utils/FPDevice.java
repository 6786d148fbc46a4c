/*
 * Gathers device, app, display, network, memory, CPU, storage and battery facts as strings or
 * numbers for the rest of the SDK, mostly through static methods that read the application context
 * from FPSDK. Display and network values are computed once and cached in static fields: the public
 * getters fill them on first use, initDisplayInfo fills all four display fields together, and
 * initSimpleNetworkType fills NETWORK_INFO and CLIENT_IP together. Hardware ratings are layered,
 * with getDeviceLevel combining judgeMemory and judgeCPU, which in turn read getTotalMemory and
 * getCPUMaxFreqKHz, the latter relying on getNumberOfCPUCores and the /proc parsing helpers. The
 * advertising-id lookup runs off the calling thread and answers through OnCompleteListener, while
 * getCpuRate blocks and refuses to run on the UI thread. Most methods catch their own exceptions
 * and fall back to a fixed value such as "", "unknown", -1 or null instead of throwing.
 */
package com.obterex.sdk.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FPDevice {
    /**
     * Preferences key under which getDeviceId keeps its generated identifier, so the same value
     * can be read back on later calls.
     */
    private static final String KEY_DEVICE_UUID = "com.obterex.sdk.device_uuid";
    /**
     * Lazily filled display and network caches; an empty value makes the matching getter run its
     * init method again, and "unknown" counts as filled, so a failed init is not retried.
     */
    private static String RESOLUTION_INFO;
    private static String DISPLAY_SIZE;
    private static String SCREEN_RESOLUTION;
    private static String SCREEN_DENSITY;
    private static String NETWORK_INFO;
    private static String CLIENT_IP;

    /**
     * 获取应用包版本名称
     *
     * @param context 上下文对象
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        // Any failure, including a missing package entry, yields the fallback "0.0.0" rather than
        // an exception.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "0.0.0";
        }
    }

    /**
     * 获取应用包版本号
     *
     * @param context 上下文对象
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails.
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取AndroidId
     *
     * @return androidId
     */
    public static String getAndroidId() {
        // Returns "" only when the lookup throws; a null from the settings provider is passed
        // through unchanged.
        try {
            final ContentResolver resolver = FPSDK.getAppContext().getContentResolver();
            return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FPLog.w("[FPDeviceInfo|getAndroidId] get android id failed", e);
        }
        return "";
    }

    /**
     * Reads the telephony device id only when READ_PHONE_STATE is granted; otherwise, or when the
     * call throws (for example on platform levels that restrict the identifier), the result is the
     * empty string.
     */
    public static String getIMEI() {
        String deviceIMEI = "";
        try {
            final Context context = FPSDK.getAppContext();
            int perState = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (perState == PackageManager.PERMISSION_GRANTED) {
                @SuppressLint("MissingPermission") final TelephonyManager phoneManager
                        = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceIMEI = phoneManager.getDeviceId();
            }
        } catch (Exception e) {
            FPLog.w("[FPDeviceInfo|getIMEI] get imei failed", e);
        }
        return deviceIMEI;
    }

    /**
     * Returns the platform API level as a decimal string, not the marketing release name.
     */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Uses a stored random identifier rather than a hardware one: when nothing is stored under
     * KEY_DEVICE_UUID, it hashes a fresh random UUID with FPEncrypt.md5 and writes it back
     * synchronously before returning it.
     */
    public static String getDeviceId() {
        Context context = FPSDK.getAppContext();
        String deviceUuid = FPSPUtil.getStr(context, KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = FPEncrypt.md5(UUID.randomUUID().toString());
            FPSPUtil.putSync(context, KEY_DEVICE_UUID, deviceUuid);
        }
        return deviceUuid;
    }

    public static String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceTimeZone() {

        final TimeZone tz = TimeZone.getDefault();
        // Integer division truncates to whole minutes; for example, a raw offset of 19800000 ms
        // gives 330 minutes.
        final int timezoneOffsetMinutes = tz.getRawOffset() / 60000;

        // Timezone.getRawOffset returns in milliseconds.
        final char sign;
        final int absoluteOffsetMinutes;
        // The sign is split off so the hour and minute parts are formatted from a non-negative
        // value; -180 minutes becomes sign '-' and 180, which prints as "-03:00".
        if (timezoneOffsetMinutes < 0) {
            sign = '-';
            absoluteOffsetMinutes = -timezoneOffsetMinutes;
        } else {
            sign = '+';
            absoluteOffsetMinutes = timezoneOffsetMinutes;
        }

        final StringBuilder builder = new StringBuilder(9);

        builder.append(sign);
        // 330 minutes prints as "+05:30": 330 / 60 = 5 padded to "05", and 330 % 60 = 30.
        appendNumber(builder, absoluteOffsetMinutes / 60);
        builder.append(':');
        appendNumber(builder, absoluteOffsetMinutes % 60);

        return builder.toString();
    }

    /**
     * Reports an emulator as soon as one hardware check fails: no Bluetooth adapter or no light
     * sensor returns true immediately, and an exception in those checks is ignored so the
     * build-property tests below still decide.
     */
    public static boolean isDeviceEmulate() {
        try {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return true;
            }
            SensorManager sensorManager = (SensorManager) FPSDK.getAppContext().
                    getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                return true;
            }
        } catch (Exception ignore) {

        }
        // Build-property tests for typical emulator fingerprints, models, manufacturers and
        // product names; any single match is enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Checks a fixed list of su binary locations first and stops at the first that exists; only if
     * none exists does it fall back to running which.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        BufferedReader in = null;
        try {
            // Any line of output from which means an su binary was found on the PATH; empty output
            // or any exception while starting or reading the process yields false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block destroys the child process and closes the reader on every path,
            // including the early returns above.
            if (process != null) {
                process.destroy();
            }
            FPIOUtil.close(in);
        }
    }

    /**
     * Left-pads with zeros to at least two digits: 5 becomes "05", 12 stays "12", and 123 is
     * appended unchanged.
     */
    private static void appendNumber(StringBuilder builder, int value) {
        final String intString = Integer.toString(value);
        for (int i = 0; i < 2 - intString.length(); i++) {
            builder.append('0');
        }
        builder.append(intString);
    }

    /**
     * Returns the MD5 of the first signing certificate as hex, or "" on any failure, including an
     * empty signer array.
     */
    public static String getAndroidKeyStoreMD5() {
        Signature[] signs = null;
        try {
            Context appContext = FPSDK.getAppContext();
            // On API 28 and later, the signing-certificates query is tried first; if it throws,
            // signs stays null and the older signatures query below is used instead.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    PackageInfo info = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(),
                                    PackageManager.GET_SIGNING_CERTIFICATES);
                    signs = info.signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    FPLog.w("[FPDeviceInfo|getAndroidKeyStoreMD5] not found PackageManager.signingInfo", e);
                }
            }

            if (signs == null) {
                PackageInfo info = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                signs = info.signatures;
            }
            // Only signs[0] is hashed, so with several signers the result reflects the first one
            // returned.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(signs[0].toByteArray());
            return FPEncrypt.bytes2HexStr(digest.digest());
        } catch (Exception e) {
            FPLog.w("[FPDeviceInfo|getAndroidKeyStoreMD5] get keystore md5 failed", e);
        }
        return "";
    }

    // Gaid

    public interface OnCompleteListener {
        /**
         * The result type depends on the caller: getGaid passes the advertising id String and
         * getDeviceLevel passes an Integer level.
         */
        void onComplete(Object result);
    }

    /**
     * Loads the advertising-id client by reflection so the SDK still runs without that library; a
     * missing class or any other Throwable is logged and the listener is never called.
     */
    public static void getGaid(final OnCompleteListener listener) {
        Runnable runnable = () -> {
            try {
                Class<?> gms = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getAdvertisingIdInfo = gms.getMethod("getAdvertisingIdInfo", Context.class);
                // The work runs inside the runnable given to FPThreadUtil.exec because this
                // blocking library call is not allowed on the main thread; the listener is
                // therefore invoked on that worker thread.
                Object adInfo = getAdvertisingIdInfo.invoke(null, FPSDK.getAppContext());
                if (adInfo == null) {
                    return;
                }
                Method getId = adInfo.getClass().getMethod("getId");
                String id = (String) getId.invoke(adInfo);
                // The listener is called only with a non-empty id, so a null adInfo or an empty id
                // produces no callback at all.
                if (listener != null && !TextUtils.isEmpty(id)) {
                    listener.onComplete(id);
                }
                FPLog.i("[FPDeviceInfo|getGaid] get gaid success, [{0}]", id);
            } catch (Throwable e) {
                FPLog.w("[FPDeviceInfo|getGaid] get gaid failed", e);
            }
        };
        FPThreadUtil.exec(runnable);
    }

    // 判断设备性能

    public static void getDeviceLevel(OnCompleteListener listener) {
        // Combines a memory rank (0 to 4) and a CPU rank (0 to 3) into a level of 0, 1 or 2,
        // keeping -1 when an exception occurs; the listener is always called synchronously on the
        // caller's thread.
        int level = -1;
        try {
            int memoryRank = judgeMemory();
            int cpuRank = judgeCPU();
            // Memory of 3000 MB or less, or a CPU of 1600 MHz or less, forces level 0; for
            // example, 3 GB of RAM (rank 1) is level 0 whatever the CPU.
            if (memoryRank == 0 || memoryRank == 1 || cpuRank == 0) {
                level = 0;
            } else if (memoryRank != 2 || cpuRank < 1) {
                if (memoryRank <= 2) {
                    level = -1;
                } else if (cpuRank <= 1) {
                    level = 1;
                } else {
                    level = 2;
                }
            } else {
                // Memory rank 2 (3000 to 4000 MB) with any CPU rank of 1 or more is capped at
                // level 1.
                level = 1;
            }
            FPLog.i("[FPDeviceInfo|judgeDeviceLevel] device level: {0}", level);
        } catch (Exception e) {
            FPLog.w("[FPDeviceInfo|judgeDeviceLevel] Unable to obtain device level", e);
        }
        if (listener != null) {
            listener.onComplete(level);
        }
    }


    private static int judgeMemory() {
        // Converts bytes to MiB; if getTotalMemory returns -1, this yields 0 and the rank becomes
        // 0.
        long totalMemory = getTotalMemory() / 1048576;
        int memRating = 4;
        // Bands in MiB: up to 2000 is 0, up to 3000 is 1, up to 4000 is 2, up to 6000 is 3, and
        // anything larger keeps the default 4; 3584 MiB gives rank 2.
        if (totalMemory <= 2000) {
            memRating = 0;
        } else if (totalMemory > 2000 && totalMemory <= 3000) {
            memRating = 1;
        } else if (totalMemory > 3000 && totalMemory <= 4000) {
            memRating = 2;
        } else if (totalMemory > 4000 && totalMemory <= 6000) {
            memRating = 3;
        }
        return memRating;
    }


    private static int judgeCPU() {
        // Converts kHz to MHz; a failed read of -1 becomes 0 MHz and therefore rank 0, and 2400000
        // kHz becomes 2400 MHz and rank 2, while anything above 2500 MHz keeps the default 3.
        int freqMHz = getCPUMaxFreqKHz() / 1000;
        int cpuRating = 3;
        if (freqMHz <= 1600) {
            cpuRating = 0;
        } else if (freqMHz > 1600 && freqMHz <= 2000) {
            cpuRating = 1;
        } else if (freqMHz > 2000 && freqMHz <= 2500) {
            cpuRating = 2;
        }
        return cpuRating;
    }


    /**
     * Returns the highest cpuinfo_max_freq across cores in kHz, falling back to the "cpu MHz" line
     * of /proc/cpuinfo only when no per-core file could be parsed, and -1 when neither source
     * works.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            // getNumberOfCPUCores is evaluated again on every iteration; a result of -1 skips the
            // loop and goes straight to the /proc/cpuinfo fallback.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Keeps only the leading digits of the file, dropping the trailing
                        // newline, so "2841600\n" parses as 2841600.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        int freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } catch (NumberFormatException nfe) {
                        FPLog.w("[FPDeviceInfo|getCPUMaxFreqKHz] Fall through and use /proc/cpuinfo.", nfe);
                    } finally {
                        FPIOUtil.close(stream);
                    }
                }
            }

            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // The /proc/cpuinfo value is in MHz and parseFileForValue keeps only the
                    // integer part, so "1804.800" becomes 1804, then 1804000 kHz.
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound *= 1000;
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } catch (Exception e) {
                    FPLog.w("[FPDeviceInfo|getCPUMaxFreqKHz] read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    FPIOUtil.close(stream);
                }
            }
        } catch (IOException e) {
            FPLog.w("[FPDeviceInfo|getCPUMaxFreqKHz] calculate cpu freq failed", e);
        }
        return maxFreq;
    }


    /**
     * Tries the possible range, then the present range, and finally counts cpuN directory entries;
     * any exception yields -1.
     */
    public static int getNumberOfCPUCores() {
        try {
            int cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                File[] cpuInfo = new File("/sys/devices/system/cpu/")
                        .listFiles(pathname -> {
                            String path = pathname.getName();
                            // Accepts names that are "cpu" followed only by digits, such as cpu0
                            // or cpu12, and rejects entries like cpufreq or cpuidle.
                            if (path.startsWith("cpu")) {
                                for (int i = 3; i < path.length(); i++) {
                                    if (!Character.isDigit(path.charAt(i))) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                            return false;
                        });
                cores = cpuInfo.length;
            }
            return cores;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int getCoresFromFileInfo(String fileLocation) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(in));
            String fileContents = buf.readLine();
            buf.close();
            // Only the first line is read; the separate close of the file stream in finally also
            // covers the case where readLine throws.
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        } finally {
            FPIOUtil.close(in);
        }
    }

    /**
     * Accepts only a single range starting at 0, so "0-7" yields 8 cores, while "0", "1-3" or
     * "0-3,5-7" yield -1 and send the caller to the next source.
     */
    private static int getCoresFromFileString(String str) {
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }


    /**
     * Returns the total RAM in bytes: from the activity manager on API 16 and later, otherwise
     * from the MemTotal line of /proc/meminfo (given in kB and multiplied by 1024), or -1 if the
     * file cannot be read.
     */
    public static long getTotalMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)
                    FPSDK.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        }
        long totalMemory = -1;
        try {
            FileInputStream stream = new FileInputStream("/proc/meminfo");
            try {
                totalMemory = parseFileForValue("MemTotal", stream);
                totalMemory *= 1024;
            } finally {
                FPIOUtil.close(stream);
            }
        } catch (IOException e) {
            FPLog.w("[FPDeviceInfo|getTotalMemory]", e);
        }
        return totalMemory;
    }


    /**
     * Reads only the first 1024 bytes in a single read and looks for a line that begins with
     * textToMatch; it returns the first integer after the match on that line, or -1 if there is no
     * match or an error occurs.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // A line start is either index 0 or the byte after a newline; in the newline case
                // i is moved forward so matching begins at the first character of the line.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        // Once every character of textToMatch matches, extractValue scans from the
                        // last matched byte, so for "MemTotal:  3844852 kB" it returns 3844852.
                        if (textIndex == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }


    /**
     * Skips non-digit bytes up to the end of the line and parses the first run of digits;
     * "1804.800" stops at the dot and gives 1804, and a line with no digits returns -1.
     */
    private static int extractValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                // This byte-array constructor takes 0 as the high byte for each char, which turns
                // the ASCII digits into their own characters.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return -1;
    }

    /**
     * Each getter checks only its own field; since initDisplayInfo returns early once
     * RESOLUTION_INFO is set, the four display values are computed together at most once.
     */
    public static String getResolution() {
        if (TextUtils.isEmpty(RESOLUTION_INFO)) {
            initDisplayInfo();
        }
        return RESOLUTION_INFO;
    }

    public static String getDisplaySize() {
        if (TextUtils.isEmpty(DISPLAY_SIZE)) {
            initDisplayInfo();
        }
        return DISPLAY_SIZE;
    }

    public static String getScreenResolution() {
        if (TextUtils.isEmpty(SCREEN_RESOLUTION)) {
            initDisplayInfo();
        }
        return SCREEN_RESOLUTION;
    }

    public static String getScreenDensity() {
        if (TextUtils.isEmpty(SCREEN_DENSITY)) {
            initDisplayInfo();
        }
        return SCREEN_DENSITY;
    }

    public static String getSimpleNetworkType() {
        // Network type and client IP are computed together; if the cached IP is empty, for example
        // after "no network", getClientIp runs initSimpleNetworkType again on every call.
        if (TextUtils.isEmpty(NETWORK_INFO)) {
            initSimpleNetworkType();
        }
        return NETWORK_INFO;
    }

    public static String getClientIp() {
        if (TextUtils.isEmpty(CLIENT_IP)) {
            initSimpleNetworkType();
        }
        return CLIENT_IP;
    }


    /**
     * Needs the current Activity from FPSDK; any exception, including having no usable activity,
     * fills every still-empty display field with "unknown".
     */
    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }
        try {
            Activity activity = FPSDK.getActivity();
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // On API 17 and later, the real size and metrics include system decorations such as
            // the navigation bar; older levels report only the usable area.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                display.getRealMetrics(metrics);
            } else {
                display.getMetrics(metrics);
            }

            int pixelsHeight = point.y;
            int pixelsWidth = point.x;
            // Height comes before width, for example "2400*1080 (~401 ppi density)"; the ppi shown
            // is the rounded horizontal dpi only.
            RESOLUTION_INFO = pixelsHeight + "*" + pixelsWidth + " (~"
                    + Math.round(metrics.xdpi) + " ppi density)";
            SCREEN_RESOLUTION = pixelsHeight + "*" + pixelsWidth;
            SCREEN_DENSITY = metrics.density + "";

            // Diagonal in inches from each axis: 1080 / 401 ≈ 2.69 and 2400 / 401 ≈ 5.99, and
            // sqrt(2.69² + 5.99²) ≈ 6.57, which formats as "6.6 inches".
            double diagonalInches = Math.sqrt(Math.pow(pixelsWidth / metrics.xdpi, 2)
                    + Math.pow(pixelsHeight / metrics.ydpi, 2));
            DecimalFormat decimalFormat = new DecimalFormat("#.0 inches");
            DISPLAY_SIZE = decimalFormat.format(diagonalInches);
        } catch (Exception e) {
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
            if (TextUtils.isEmpty(SCREEN_RESOLUTION)) {
                SCREEN_RESOLUTION = "unknown";
            }
            if (TextUtils.isEmpty(SCREEN_DENSITY)) {
                SCREEN_DENSITY = "unknown";
            }
        }

        FPLog.i("[FPDeviceInfo|initDisplayInfo] resolution:{0}, display:{1}",
                RESOLUTION_INFO, DISPLAY_SIZE);
    }


    /**
     * 判断是否支持GooglePlay
     *
     * @return true or false
     */
    public static boolean checkPlayServices() {
        // Looks up the availability API by reflection and treats only result code 0 (success) as
        // available; a missing library or any Throwable gives false.
        try {
            Class<?> clazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Method method = clazz.getMethod("getInstance");
            Object instance = method.invoke(null);
            if (instance == null) {
                return false;
            }
            Method availableMethod = clazz.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object isAvailable = availableMethod.invoke(instance, FPSDK.getAppContext());
            return isAvailable instanceof Integer && ((Integer) isAvailable) == 0;
        } catch (Throwable e) {
            FPLog.w("[FPDeviceInfo|checkPlayServices] failed", e);
        }
        return false;
    }


    /**
     * Always overwrites NETWORK_INFO at the end and sets CLIENT_IP in most branches, so calling it
     * directly refreshes both caches.
     */
    public static void initSimpleNetworkType() {
        String defaultNetType = "unknown";
        try {
            Context context = FPSDK.getAppContext();
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission") NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                CLIENT_IP = "";
                defaultNetType = "no network";
            } else {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    defaultNetType = "wifi";
                    try {
                        WifiManager wifiManager = (WifiManager) FPSDK.getAppContext().getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The Wi-Fi address is an int holding the IPv4 bytes lowest byte first,
                        // which intIP2StringIP turns into dotted form.
                        CLIENT_IP = intIP2StringIP(wifiInfo.getIpAddress());
                    } catch (Exception e) {
                        CLIENT_IP = "";
                        FPLog.w("[FPDeviceInfo|getSimpleNetworkType]==> get wifi ip failed", e);
                    }
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    int subNetType = info.getSubtype();
                    String subtypeName = info.getSubtypeName();
                    // The label is "generation/subtype name/subtype number", for example
                    // "4G/LTE/13"; subtypes not listed here fall through to "unknown/...".
                    if (subNetType == TelephonyManager.NETWORK_TYPE_NR) {
                        defaultNetType = "5G/" + subtypeName + "/" + subNetType;
                    } else if (subNetType == TelephonyManager.NETWORK_TYPE_LTE) {
                        defaultNetType = "4G/" + subtypeName + "/" + subNetType;
                    } else if (subNetType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subNetType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subNetType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subNetType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subNetType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subNetType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || subNetType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subNetType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subNetType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            || subNetType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        defaultNetType = "3G/" + subtypeName + "/" + subNetType;
                    } else if (subNetType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subNetType == TelephonyManager.NETWORK_TYPE_GSM
                            || subNetType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subNetType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subNetType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subNetType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        defaultNetType = "2G/" + subtypeName + "/" + subNetType;
                    } else {
                        defaultNetType = "unknown/" + subtypeName + "/" + subNetType;
                    }
                    try {
                        // Every interface is walked and the last non-loopback IPv4 address found
                        // wins; if none is found, CLIENT_IP keeps whatever value it had before.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    CLIENT_IP = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        CLIENT_IP = "";
                        FPLog.w("[FPDeviceInfo|getSimpleNetworkType]==> get mobile ip failed", e);
                    }
                } else {
                    CLIENT_IP = "";
                    // Connections that are neither Wi-Fi nor mobile clear the IP and get a fixed
                    // "unknown/-1/unknown" label.
                    defaultNetType = "unknown/" + "-1" + "/" + "unknown";
                }
            }
        } catch (Exception e) {
            CLIENT_IP = "";
            defaultNetType = "unknown";
        }

        FPLog.i("[FPDeviceInfo|getSimpleNetworkType] network: {0}", defaultNetType);
        NETWORK_INFO = defaultNetType;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }


    /**
     * Adds the sizes of mounted external storage and the system root partition in whole GB (each
     * truncated separately), then rounds the sum up to a power of two; a failure in either part
     * only drops that part.
     */
    public static int diskSpace() {
        int totalSpace = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File root = Environment.getExternalStorageDirectory();
                StatFs fs = new StatFs(root.getPath());
                @SuppressWarnings("deprecation") long blockSize = fs.getBlockSize();
                @SuppressWarnings("deprecation") long blockCount = fs.getBlockCount();
                long spaceGB = blockSize * blockCount / 1024 / 1024 / 1024; // GB
                totalSpace += spaceGB;
            }
        } catch (Exception e) {
            FPLog.e("[FPDeviceInfo|diskSpace]==> get external storage space failed", e);
        }

        try {
            File root = Environment.getRootDirectory();
            StatFs fs = new StatFs(root.getPath());
            @SuppressWarnings("deprecation") long blockSize = fs.getBlockSize();
            @SuppressWarnings("deprecation") long blockCount = fs.getBlockCount();
            long spaceGB = blockSize * blockCount / 1024 / 1024 / 1024; // GB
            totalSpace += spaceGB;
        } catch (Exception e) {
            FPLog.e("[FPDeviceInfo|diskSpace]==> get internal space failed", e);
        }

        // 向上取整到 2 的幂
        int space = 1;
        // 54 GB plus 3 GB gives 57, which doubles from 1 up to 64; a total of 0 returns 1.
        while (totalSpace > space) {
            space *= 2;
        }
        return space;
    }


    public static String getBatteryInfo() {
        String defaultBatteryTechnology = "unknown";
        int voltage = 0;
        Context context = FPSDK.getAppContext();
        try {

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

            // Registering for the battery-changed action returns its sticky intent at once, so the
            // empty receiver never needs to run; it is unregistered only when an intent came back.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryIntent = context.registerReceiver(receiver, filter);
            if (batteryIntent != null) {
                String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                context.unregisterReceiver(receiver);
                defaultBatteryTechnology = technology;
            }

        } catch (Exception ignore) {
        }

        // Format is "technology voltage mV", for example "Li-ion 4123 mV". The voltage extra is
        // reported in millivolts.
        String info = defaultBatteryTechnology + " " + voltage + " mV";
        FPLog.i("[FPDeviceInfo|initBatteryInfo]==> init battery: {0}", info);
        return info;
    }

    /**
     * 计算可用内存
     *
     * @param context 上下文对象
     * @return 格式化后的内存信息
     */
    public static String getAvailableMemory(Context context) {
        // Returns currently available RAM as whole MiB with an "MB" suffix, so 1610612736 bytes
        // becomes "1536MB"; a null activity manager leaves the info zeroed ("0MB"), and an
        // exception returns null.
        String remainRamMemory = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            remainRamMemory = mi.availMem / 1024 / 1024 + "MB";
        } catch (Exception e) {
            FPLog.e("[FPDeviceInfo|getAvailableMemory]==> get available memory failed", e);
        }
        return remainRamMemory;
    }

    /**
     * CPU使用率
     *
     * @return CPU使用率, 范围: [0, 1]
     */
    public static String getCpuRate() {
        // Returns null on the UI thread because the measurement below sleeps between reads of
        // /proc/stat.
        if (FPThreadUtil.isUIThread()) return null;

        long[] cpu = new long[2];
        long[] idle = new long[2];
        try {
            // Each number must be preceded by a space, so the index in names such as "cpu0" is not
            // counted as a tick value.
            Pattern p = Pattern.compile(" [0-9]+");
            // 第二次读取只统计与第一次相同数量的 cpu 行
            int firstCpuLineCount = 0;
            for (int i = 0; i < 2; i++) {
                cpu[i] = 0L;
                idle[i] = 0L;
                BufferedReader cpuInfoReader = new BufferedReader(new FileReader("/proc/stat"), 8192);
                try {
                    String str;
                    int cpuLineCount = 0;
                    // The second pass stops once it has read as many cpu lines as the first pass,
                    // so cores that appear between the two reads do not change the sums.
                    while ((str = cpuInfoReader.readLine()) != null && (i == 0 || cpuLineCount < firstCpuLineCount)) {
                        if (str.toLowerCase().startsWith("cpu")) {
                            cpuLineCount++;
                            Matcher m = p.matcher(str);
                            int index = 0;
                            while (m.find()) {
                                long ticks = Long.parseLong(m.group(0).trim());
                                cpu[i] += ticks;
                                // 用于计算空闲时间
                                if (index == 3) {
                                    idle[i] += ticks;
                                }
                                index++;
                            }
                        }
                        // During the first pass, the thread pauses 50 ms after every line read,
                        // which spaces out the two snapshots; the cpu line count is saved for the
                        // second pass.
                        if (i == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception ignored) {
                            }
                            firstCpuLineCount = cpuLineCount;
                        }
                    }
                } catch (Throwable t) {
                    // Closes the reader on failure while keeping the original error, adding any
                    // close failure to it as suppressed, and rethrows so the outer catch returns
                    // null.
                    try {
                        cpuInfoReader.close();
                    } catch (Throwable t1) {
                        t.addSuppressed(t1);
                    }

                    throw t;
                }
                cpuInfoReader.close();
            }
        } catch (Exception e) {
            return null;
        }

        double rate = -1;
        // Usage is the non-idle share of the ticks between snapshots: totals going from 10000 to
        // 10400 with idle going from 8000 to 8300 give (400 - 300) / 400 = 0.25, formatted as
        // "0.25".
        if (cpu[0] > 0 && cpu[1] > 0 && cpu[0] != cpu[1]) {
            long idleTicks = idle[1] - idle[0];
            long totalTicks = cpu[1] - cpu[0];
            rate = 1.0D * (totalTicks - idleTicks) / totalTicks;
        }
        // rate stays -1 when either sum is zero or no ticks passed between reads, and that case is
        // reported as null.
        if (rate == -1) {
            return null;
        }
        return String.format("%.2f", rate);
    }

    /**
     * 返回操作系统名称
     */
    public static String getOS() {
        return "android";
    }
}
