package com.dravorio.sdk.huawei.push;

import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.huawei.hms.push.HmsMessageService;

import java.util.Map;

/**
 * Stand-in for the maker's Huawei push plugin service: the app's Huawei push service, which hands
 * the token it gets from Push Kit to the listener that the Huawei plugin (PZHuaweiHelper) holds.
 * (No data message comes: nothing plays Huawei's push servers sending one.)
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
}
