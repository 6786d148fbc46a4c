package com.huawei.hms.push;

import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Huawei Push Kit's service base class: Huawei's push servers can't reach this machine.
 * It starts the app's push service (the one its manifest declares for
 * com.huawei.push.action.MESSAGING_EVENT) to hand it a token (HmsMessaging does, on auto-init) or,
 * through deliver() for a test or the example, a data message, as Push Kit does.
 */
public class HmsMessageService extends Service {

    static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers a data message (a JSON object of strings) to the app's push service. */
    public static void deliver(String dataJson) throws JSONException, ReflectiveOperationException {
        JSONObject json = new JSONObject(dataJson);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        HmsMessageService service = start(ActivityThread.currentApplication());
        service.onMessageReceived(new RemoteMessage(data));
        service.onDestroy();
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
