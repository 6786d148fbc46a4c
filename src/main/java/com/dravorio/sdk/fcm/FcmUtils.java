/*
 * Registers this device's push token with a notification server so the logged-in user can be
 * reached by push. The one-argument entry point checks the token and user, signs the request, then
 * queues the HTTP post on a single background executor. The two-argument entry point first stores
 * which provider the token came from in a static flag. That flag is shared, so its value carries
 * over to every later one-argument call.
 */
package com.dravorio.sdk.fcm;

import android.text.TextUtils;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmUtils {
    private static boolean isGcm = true;

    private static final String notificationUrl = "https://notification.sdk-host.example";
    private static final String notificationUrlTest = "https://test-notification.sdk-host.example";

    private static String getUrl() {
        // The config's Puzzle.notificationUrl, when set, names the push server.
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getNotificationUrl())) {
            return PZChannelConfig.getInstance().getNotificationUrl();
        }
        // Used only when no URL is configured; the debug flag then picks the test host over the
        // production one.
        if (PZChannelConfig.getInstance().isDebug()) {
            return notificationUrlTest;
        }
        return notificationUrl;
    }

    public static void pushDeviceTokenTOServer(final String deviceToken) {
        Logger.i("PZFcm registerDeviceToken requestJsonString start");
        if (TextUtils.isEmpty(deviceToken)) return;
        // A zero user id stands for "no logged-in user", so a missing user or empty id stops the
        // call at the next check.
        long puzzle_uid = 0;
        if (PZAccount.getInstance().getCurrentUserInfo() != null && !TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId())) {
            // A user id that is not a decimal number throws NumberFormatException here, on the
            // caller's thread.
            puzzle_uid = Long.parseLong(PZAccount.getInstance().getCurrentUserInfo().getUserId());
        }
        if(puzzle_uid==0) return;
        // Seconds rather than milliseconds: 5,123 ms becomes 5.
        final long timestamp = System.currentTimeMillis() / 1000;
        final long project_id = Long.parseLong(PZChannelConfig.getInstance().getGameId());
        // The signed text is game id, timestamp and secret joined by colons; for game id "12" at
        // second 5 it is "12:5:" followed by the secret. The MD5 of that text is sent, not the
        // secret itself.
        String signature_str = PZChannelConfig.getInstance().getGameId() + ":" + timestamp + ":" + PZChannelConfig.getInstance().getGameSecret();
        final String signature = Utils.md5(signature_str);
        final long final_puzzle_uid = puzzle_uid;
        // Copied before queueing, so a later call that changes the static flag does not alter a
        // request that is already waiting.
        final boolean final_isGcm = isGcm;
        // Requests run one at a time, in the order they were submitted.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJsonObject = new JSONObject();
                try {
                    requestJsonObject.put("project_id", project_id);
                    requestJsonObject.put("timestam", timestamp);
                    requestJsonObject.put("signature", signature);
                    requestJsonObject.put("user_id", final_puzzle_uid);
                    requestJsonObject.put("device_type", "phone");
                    if (final_isGcm) {
                        requestJsonObject.put("platform_type", "gcm");
                    } else {
                        requestJsonObject.put("platform_type", "hms");
                    }
                    requestJsonObject.put("device_token", deviceToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestJsonString = requestJsonObject.toString();
                Logger.i("PZFcm registerDeviceToken requestJsonString=" + requestJsonString);
                // The response is logged and nothing else is done with it; there is no retry.
                String response = OkHttpUtils.syncPostRequest(FcmUtils.getUrl() + "/add-device", requestJsonObject);
                Logger.i("PZFcm registerDeviceToken response=" + response);
            }
        });
    }

    public static void pushDeviceTokenTOServer(final String deviceToken, boolean isGcm){
        // The flag stays set afterwards, so a later one-argument call, including one from the
        // Firebase service's onNewToken, reports the same platform type.
        FcmUtils.isGcm=isGcm;
        pushDeviceTokenTOServer(deviceToken);
    }
}
