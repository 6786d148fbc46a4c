package com.dravorio.sdk.huawei.push;

import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for the maker's Huawei push plugin service: the app's Huawei push service, which hands
 * each token and data message it gets from Push Kit to the listener that the Huawei plugin
 * (PZHuaweiHelper) holds.
 */
public class PZHWPushService extends HmsMessageService {

    public interface PZHWPushListener {
        void onNewToken(String deviceToken);

        void onMessageReceived(Map<String, String> dataMap);
    }

    @Override
    public void onNewToken(String token) {
        PZHWPushListener listener = PZHuaweiHelper.getInstance().getPZHWPushListener();
        if (listener != null) {
            listener.onNewToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PZHWPushListener listener = PZHuaweiHelper.getInstance().getPZHWPushListener();
        if (listener != null) {
            listener.onMessageReceived(message.getDataOfMap());
        }
    }
}
