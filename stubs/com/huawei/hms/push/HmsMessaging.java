package com.huawei.hms.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.Install;

/**
 * Stand-in for Huawei Push Kit's HmsMessaging: Huawei's push servers can't run here. With auto-init
 * on, it gives this install of the app its push token (made once, kept until the app's data is
 * cleared) through the app's push service, shortly after, on the main thread, as Push Kit does.
 */
public class HmsMessaging {

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Turning auto-init off does nothing here, and turning it on hands out the token again on
        // every call.
        if (enabled) {
            String token = Install.id(context, "hms.token");
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    HmsMessageService.newToken(context, token);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
