/*
 * Runs the SDK's fixed start-up sequence when the process starts, then hands control to the
 * subclass. The no-argument onCreate is final, so every app built on this class gets logging, app
 * data, device hardware, local notifications and the deep link, headset, screen and permission
 * wrappers set up before its own code runs.
 */
package com.dravorio.sdk;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.extend.HeadsetWrapper;
import com.dravorio.sdk.extend.PermissionWrapper;
import com.dravorio.sdk.extend.ScreenChangeWrapper;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZDevice;

public abstract class BaseApplication extends MultiDexApplication {

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.init(this);
        PZAppData.onApplicationCreate(this);
        PZDevice.initDeviceHardWare(this);
        PZNotification.startLocalNotificationService(this);
        DeepLinkWrapper.initialize();
        HeadsetWrapper.initialize();
        ScreenChangeWrapper.initialize();
        PermissionWrapper.initialize();
        onCreate(this);
    }

    /**
     * Subclass hook, called once at the very end of onCreate, after every SDK service above has
     * been initialised.
     */
    public abstract void onCreate(Application application);

}
