package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Install;

/**
 * Stand-in for Firebase Analytics: its collection back end can't run here. It keeps what a test
 * reads (events, user properties, session timeout) and gives this install its own app instance id.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String PURCHASE = "purchase";
    }

    /** Each logged event: its name and parameters (null when none were given). */
    public static final List<Pair<String, Bundle>> EVENTS = new CopyOnWriteArrayList<>();
    public static final Map<String, String> USER_PROPERTIES = new ConcurrentHashMap<>();
    public static volatile long sessionTimeoutMillis = 30 * 60 * 1000L;

    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    /**
     * Any name is kept here, while Firebase checks event names and parameters and drops invalid
     * ones.
     */
    public void logEvent(String name, Bundle params) {
        EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    /**
     * The id is dropped here, while Firebase attaches it to later events.
     */
    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            USER_PROPERTIES.remove(name);
        } else {
            USER_PROPERTIES.put(name, value);
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutMillis = milliseconds;
    }

    public Task<String> getAppInstanceId() {
        return Task.forResult(Install.id(context, "firebase.app_instance_id").replace("-", ""));
    }
}
