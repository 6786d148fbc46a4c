/*
 * Checks whether an optional plugin's class can be found by this class's loader without
 * initializing it. The other helpers are small ones: MD5 and the app version, both passed to the
 * core SDK utilities, a check for an installed package, opening this app's store page with a web
 * fallback, and naming the active network's generation from its telephony subtype.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravorio.sdk.PZType;
import com.obterex.sdk.core.utils.FPDevice;
import com.obterex.sdk.core.utils.FPEncrypt;

/**
 * Plugin checks, hashing and app/package/network helpers.
 */
public class Utils {

    /**
     * A plugin is supported when its helper class is in the build.
     */
    public static boolean isSupported(PZType.PZPlugin plugin) {
        return isClassPresent(plugin.getPluginClass());
    }

    /**
     * The same check by type code; a code with no plugin is not supported.
     */
    public static boolean isSupported(int type) {
        return isClassPresent(PZType.PZPlugin.getPluginClass(type));
    }

    private static boolean isClassPresent(String className) {
        // A plugin with an empty or null class name counts as unsupported, and the class loader is
        // never asked.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            // Looked up without running its static setup.
            Class.forName(className, false, Utils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for an empty input.
     */
    public static String md5(String text) {
        return FPEncrypt.md5(text);
    }

    public static String getAppVersionName(Context context) {
        return FPDevice.getVersionName(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty name gives false; flag 0 asks for no extra package details,
        // only whether the package resolves.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app can
     * show it; the user rates the app there.
     */
    public static void storeReview(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is tried first; the https page opens only when no app handles it,
            // and when neither opens the call just logs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e1) {
                Logger.e("No store or browser to open the store page: " + e1.getMessage());
            }
        }
    }

    /**
     * "wifi", "2G", "3G", "4G", "5G", "mobile" (other mobile), "other" or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, gives "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet, VPN, Bluetooth and any other non-mobile type give "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // The subtype picks the label: for example an LTE link reports NETWORK_TYPE_LTE and gives
        // "4G", while NETWORK_TYPE_UNKNOWN or a subtype not listed here falls to the default,
        // "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // A 5G link anchored on LTE may report the LTE subtype and so read as "4G".
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "mobile";
        }
    }
}
