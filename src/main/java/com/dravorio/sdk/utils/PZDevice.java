/*
 * Collects static device facts. Most getters read Build, Settings, resources or the network
 * interfaces fresh on each call, or delegate to FPDevice, returning "" where a value is missing.
 * Three pieces carry state: the advertising id filled in by an asynchronous lookup, the device
 * level computed once and cached, and the install id kept in preferences. getGooglePlayAdId
 * returns "" until a lookup from initializeGooglePlayAdId has succeeded.
 */
package com.dravorio.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.obterex.sdk.core.utils.FPDevice;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts for the common attributes. Every getter works on its own: the application reads
 * some of them before initDeviceHardWare runs.
 */
public class PZDevice {

    /**
     * Names the preference file and key that hold the install id. Changing either makes every
     * existing install get a new id.
     */
    private static final String PREFS = "pz_device";
    private static final String KEY_INSTALL_ID = "device_install_id";

    /**
     * The advertising id found by the last lookup; "" until one succeeds in this process.
     */
    private static volatile String googlePlayAdId = "";
    /**
     * Is null until judgeDeviceLevel first runs, then holds 0, 1 or 2 for the rest of the process.
     */
    private static volatile Integer deviceLevel;

    public interface OnGooglePlayAdIdListener {
        void onResult(boolean isSuccess);
    }

    /**
     * Works out the device level once at start; judgeDeviceLevel then answers from it.
     */
    public static void initDeviceHardWare(Context context) {
        // Runs the first, uncached judgement so that later calls return the stored level at once.
        judgeDeviceLevel(context);
    }

    public static String getGooglePlayAdId(Context context) {
        return googlePlayAdId;
    }

    /**
     * Looks the advertising id up through Google Play services, when present, off the main
     * thread. The listener always runs once, on the main thread, with whether an id was found.
     */
    public static void initializeGooglePlayAdId(Context context, final OnGooglePlayAdIdListener listener) {
        // The application context outlives the caller's activity, so the pool task holds no
        // activity.
        final Context appContext = context.getApplicationContext();
        ThreadPoolManager.CACHED_EXECUTOR.execute(() -> {
            String id = null;
            try {
                // The class is looked up by reflection, so no compile-time dependency on Play
                // services is needed. A missing class lands in the catch like any other failure.
                Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                // invoke gets a null receiver because getAdvertisingIdInfo is static.
                Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, appContext);
                if (info != null) {
                    Method getId = info.getClass().getMethod("getId");
                    id = (String) getId.invoke(info);
                }
            } catch (Throwable e) {
                Logger.w("Google advertising id not available: " + e);
            }
            final boolean isSuccess = !TextUtils.isEmpty(id);
            // A failed lookup leaves any earlier id in place rather than clearing it.
            if (isSuccess) {
                googlePlayAdId = id;
            }
            if (listener != null) {
                // The result is posted to the main looper, so the listener runs there even though
                // the lookup ran on a pool thread.
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(isSuccess));
            }
        });
    }

    /**
     * A random id made on the first call after install and kept in the app's preferences.
     */
    public static String getDeviceInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The lock makes two first calls agree on one id: the second waits, then reads the value
        // the first one applied.
        synchronized (PZDevice.class) {
            String id = prefs.getString(KEY_INSTALL_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTALL_ID, id).apply();
            }
            return id;
        }
    }

    /**
     * An id made from the build properties only: the same on every install on one device model
     * and build, with no permission needed.
     */
    public static String getUniquePseudoID() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        // The UUID's high half comes from the hardware string's hash and its low half from the
        // fingerprint's hash, each an int widened to long. The result is therefore not a random
        // (version 4) UUID.
        return new UUID(hardware.hashCode(), String.valueOf(Build.FINGERPRINT).hashCode()).toString();
    }

    /**
     * "" unless READ_PHONE_STATE is granted and the system still gives the IMEI to apps.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getAndroidIMEI(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // API 26 and later use getImei; older releases use getDeviceId. A
                // SecurityException thrown by newer releases lands in the catch, so the method
                // returns "".
                String imei = Build.VERSION.SDK_INT >= 26 ? manager.getImei() : manager.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            Logger.w("IMEI not available: " + e.getMessage());
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", matching the other id getters.
        return androidId == null ? "" : androidId;
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    /**
     * Maker and model, for example "OPPO R15".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    /**
     * The release, for example "14"; the API level is sent apart as api_level.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * UTC offset, for example "+08:00".
     */
    public static String getCurrentTimeZone() {
        return FPDevice.getDeviceTimeZone();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    /**
     * 0 low, 1 middle, 2 high end, from the memory size and the CPU cores and top speed.
     */
    public static int judgeDeviceLevel(Context context) {
        // There is no lock here: two first calls may both compute the level, but they store the
        // same result.
        if (deviceLevel == null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // Converts bytes to MiB with integer division. Example: 3,900,000,000 bytes gives
            // 3719.
            long memoryMb = memoryInfo.totalMem / (1024 * 1024);
            int cores = FPDevice.getNumberOfCPUCores();
            // The value is divided by 1000 before it is compared with the 2000 threshold. Example:
            // 2,400,000 becomes 2400.
            int maxFreqMHz = FPDevice.getCPUMaxFreqKHz() / 1000;
            // The checks run from low to high. 8192 MB with 4 cores gives 0; 4096 MB with 8 cores
            // gives 1 at any speed; 6144 MB with 8 cores at 2400 gives 2.
            if (memoryMb <= 2048 || cores <= 4) {
                deviceLevel = 0;
            } else if (memoryMb <= 4096 || maxFreqMHz <= 2000) {
                deviceLevel = 1;
            } else {
                deviceLevel = 2;
            }
        }
        return deviceLevel;
    }

    public static boolean isSimulator(Context context) {
        return FPDevice.isDeviceEmulate();
    }

    public static boolean isRoot() {
        return FPDevice.isDeviceRooted();
    }

    /**
     * Height by width in pixels, for example "2400*1080".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first, measured in the current orientation's pixels, so a rotated screen
        // reports the pair swapped.
        return metrics.heightPixels + "*" + metrics.widthPixels;
    }

    public static String getScreenDensity(Context context) {
        // density is the scale factor, so 2.75 is returned as "2.75".
        return String.valueOf(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Available memory, for example "1536MB".
     */
    public static String getAvailableMemory(Context context) {
        return FPDevice.getAvailableMemory(context);
    }

    /**
     * The first IPv4 address of this device that is not a loopback one; "" when there is none.
     */
    public static String getLocalIpV4Address() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, and the first
            // match wins whatever network it belongs to. A null interface list throws inside
            // Collections.list and ends in the catch, which returns "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("Local IP not available: " + e.getMessage());
        }
        return "";
    }
}
