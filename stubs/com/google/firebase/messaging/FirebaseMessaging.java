package com.google.firebase.messaging;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;

import standin.Install;

/**
 * Stand-in for Firebase Cloud Messaging's client: FCM's servers can't run here. It gives this
 * install of the app its registration token (made once, kept until the app's data is cleared).
 * Messages come through FirebaseMessagingService.deliver.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token; like Firebase, the stand-in finds the app itself (it has no context argument). */
    public Task<String> getToken() {
        // Finishes at once with a local id, while Firebase fetches the token from FCM and finishes
        // later.
        return Task.forResult(Install.id(ActivityThread.currentApplication(), "fcm.token"));
    }
}
