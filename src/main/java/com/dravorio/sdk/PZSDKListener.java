/*
 * Abstract listener that gathers account, payment, push token, notification, deep link and device
 * finger callbacks into one type. It routes account initialisation into its own onSDKInitFinish
 * and gives purchase completion an empty default.
 */
package com.dravorio.sdk;

import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.account.ChinaAccountListener;
import com.dravorio.sdk.account.GlobalAccountListener;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PayListener;

public abstract class PZSDKListener implements
        ChinaAccountListener,
        GlobalAccountListener,
        PayListener,
        GlobalPayListener,
        PushDeviceTokenListener,
        NotificationListener,
        DeepLinkListener,
        DeviceFingerListener {

    /**
     * Final, so subclasses cannot override it; for example, code 0 with message "ok" reaches
     * onSDKInitFinish as "SDK init finish & ok".
     */
    @Override
    public final void onAccountInitFinish(int code, String message) {
        onSDKInitFinish(code, "SDK init finish & " + message);
    }

    /**
     * Empty default, so subclasses need not override it.
     */
    @Override
    public void onPurchasedFinish(PZOrder pzOrder) {
    }

    public abstract void onSDKInitFinish(int code, String message);

}
