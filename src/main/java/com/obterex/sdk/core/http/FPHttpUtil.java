package com.obterex.sdk.core.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.obterex.sdk.core.http.impl.FPHttpClient;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.http.interfaces.IFPHttpClient;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPStrUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class FPHttpUtil {

    /**
     * One shared client serves every request sent through this class.
     */
    private static final IFPHttpClient sClient = new FPHttpClient();

    public static void send(FPRequest request, FPCallback callback) {
        sClient.call(request, callback);
    }

    public static FPResponse sendSync(FPRequest request) {
        return sClient.callSync(request);
    }

    /**
     * Encode the content into UTF-8 format.
     *
     * @param content The content string which needs to be encoded
     * @return UTF8 content
     */
    public static String encode(String content) {
        try {
            // A "+" in the input is already "%2B" at this point, so the replace only touches
            // encoded spaces: "a b" becomes "a%20b".
            return URLEncoder.encode(content, "UTF-8").replace("+", "%20");
            // " " will be converted into "+", and it's need to be decoded into a space.
        } catch (UnsupportedEncodingException e) {
            FPLog.ef("[FPHttpUtil|encode] encode failed: {0}", content);
        }
        // Null on failure; callers get null rather than an exception.
        return null;
    }

    /**
     * Decode the content from UTF-8 content.
     *
     * @param content The UTF-8 content of data
     * @return The content before being encoded in UTF-8
     */
    public static String decode(String content) {
        try {
            return URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FPLog.ef("[FPHttpUtil|decode] decode failed: {0}", content);
        }
        return null;
    }

    /**
     * Get the response body content length.
     */
    public static long responseContentLength(HttpURLConnection conn) {
        // -1 is the fallback passed for a missing or unparsable Content-Length header.
        return FPStrUtil.toLong(conn.getHeaderField("Content-Length"), -1);
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connMgr) {
                NetworkInfo[] infos = connMgr.getAllNetworkInfo();
                if (null != infos) {
                    for (NetworkInfo info : infos) {
                        // On API 23 and above, a connected network only counts if the active
                        // network is also validated.
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                return isNetworkOnline(context);
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FPLog.w("[FPHttpUtil|isNetworkAvailable] network status error", e);
        }
        return false;
    }

    /**
     * Check the network status, which can check out the cases that the phone is in the Airplane Mode or even can't send any packets out.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNetworkOnline(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable e) {
            FPLog.w("[FPHttpUtil|isNetworkOnline] check network failed", e);
        }
        // Any failure, such as null capabilities for a missing active network, is treated as
        // online.
        return true;
    }
}
