package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for Huawei Push Kit's service base class: Huawei's push servers can't reach this machine.
 * It starts the app's push service (the one its manifest declares for
 * com.huawei.push.action.MESSAGING_EVENT) to hand it a token, as Push Kit does (HmsMessaging asks
 * it to, on auto-init).
 */
public class HmsMessageService extends Service {

    static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void newToken(Context context, String token) throws ReflectiveOperationException {
        HmsMessageService service = start(context.getApplicationContext());
        service.onNewToken(token);
        service.onDestroy();
    }

    private static HmsMessageService start(Context app) throws ReflectiveOperationException {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(ACTION).setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no service for " + ACTION);
        }
        HmsMessageService service = (HmsMessageService) Class.forName(found.get(0).serviceInfo.name)
                .getDeclaredConstructor().newInstance();
        service.attachBaseContext(app);
        service.onCreate();
        return service;
    }
}
