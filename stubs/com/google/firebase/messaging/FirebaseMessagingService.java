package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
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
 * Stand-in for Firebase Cloud Messaging's service base class: FCM's servers can't reach this
 * machine. deliver() plays their part for a test or the example: it starts the app's messaging
 * service (the one its manifest declares for com.google.firebase.MESSAGING_EVENT) and hands it a
 * data message, as FCM does when a message arrives.
 */
public class FirebaseMessagingService extends Service {

    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers a data message (a JSON object of strings) to the app's messaging service. */
    public static void deliver(String dataJson) throws JSONException, ReflectiveOperationException {
        JSONObject json = new JSONObject(dataJson);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        Application app = ActivityThread.currentApplication();
        FirebaseMessagingService service = start(app);
        // Runs on the calling thread, with a new service created and destroyed for each message,
        // while FCM calls this on a background thread.
        service.onMessageReceived(new RemoteMessage(app.getPackageName(), data));
        service.onDestroy();
    }

    private static FirebaseMessagingService start(Application app) throws ReflectiveOperationException {
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(ACTION).setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no service for " + ACTION);
        }
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name)
                .getDeclaredConstructor().newInstance();
        service.attachBaseContext(app);
        service.onCreate();
        return service;
    }
}
