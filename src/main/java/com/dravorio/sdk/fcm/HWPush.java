/*
 * Connects Huawei (HMS) push to the SDK. It turns on HMS auto-init and registers a listener on the
 * Huawei helper. New tokens go into the same static field the Firebase service uses and are sent
 * to the server marked as HMS. Incoming message data is passed to the notification wrapper.
 */
package com.dravorio.sdk.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.dravorio.sdk.huawei.push.PZHWPushService;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HWPush {


    public static void init(final Context context) {
        setAutoInitEnabled(context, true);
        PZHuaweiHelper.getInstance().setPZHWPushListener(new PZHWPushService.PZHWPushListener() {
            @Override
            public void onNewToken(String deviceToken) {
                Logger.i("HWPush deviceToken=" + deviceToken);
                if (TextUtils.isEmpty(deviceToken)) {
                    return;
                }
                // Overwrites any Firebase token, so PZFcmPush.getPushDeviceTokenMessage will then
                // report this HMS token.
                PZFirebaseMessagingService.deviceToken = deviceToken;
                // Passing false makes the request carry platform_type "hms". It also leaves
                // FcmUtils.isGcm false for later calls.
                FcmUtils.pushDeviceTokenTOServer(PZFirebaseMessagingService.deviceToken,false);
            }

            @Override
            public void onMessageReceived(Map<String, String> dataMap) {
                String messageData = null;
                // A "notification_data" entry is passed on unchanged. Otherwise every entry is
                // copied into a flat JSON object, so a map holding title=Hi becomes
                // {"title":"Hi"}.
                if (dataMap.containsKey("notification_data")) {
                    messageData = dataMap.get("notification_data");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        Set<String> keys = dataMap.keySet();
                        for (String key : keys) {
                            jsonObject.put(key, dataMap.get(key));
                        }
                        messageData = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty map still yields "{}", which is not empty, so setData is called with
                // "{}".
                if (!TextUtils.isEmpty(messageData)) {
                    PZNotificationWrapper.getInstance().setData(messageData);
                }
            }
        });
    }

    /**
     * Both branches pass the flag straight through to HMS.
     */
    private static void setAutoInitEnabled(Context context, final boolean isEnable) {
        if (isEnable) {
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        } else {
            HmsMessaging.getInstance(context).setAutoInitEnabled(false);
        }
    }
}
