/*
 * A Firebase messaging service that turns incoming data messages into a JSON string for the
 * notification wrapper. It keeps the current device token in a static field shared across the push
 * classes. A new token is stored and immediately sent to the notification server.
 */
package com.dravorio.sdk.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PZFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Starts as "" and is overwritten by whichever provider reported last: this service, PZFcmPush
     * or the HMS listener.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.i("Message from=" + remoteMessage.getFrom());

        Map<String, String> dataMap = remoteMessage.getData();
        // Uninstall-tracking messages are not shown as notifications
        if (dataMap.containsKey("af-uinstall-tracking")) {
            return;
        }
        String messageData = null;
        // Converts the data the same way as the HMS listener: "notification_data" is used as is,
        // otherwise all entries are copied into one flat JSON object.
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
        if (!TextUtils.isEmpty(messageData)) {
            PZNotificationWrapper.getInstance().setData(messageData);
        }
    }

    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        Logger.i("onNewToken deviceToken=" + deviceToken);
        PZFirebaseMessagingService.deviceToken = deviceToken;
        // The one-argument call labels the token using whatever FcmUtils.isGcm was last set to.
        FcmUtils.pushDeviceTokenTOServer(deviceToken);

    }
}
