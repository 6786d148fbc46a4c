package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook SDK's callback manager. The login and dialog stand-ins start an
 * activity for result on the caller's activity (an Intent with a stand-in action that nothing needs
 * to resolve) and register here under their request code; the activity result that the app hands
 * to onActivityResult completes them: RESULT_OK success, RESULT_CANCELED cancel, any other error.
 */
public final class CallbackManager {

    /** Request codes of the stand-in activities. */
    public static final int LOGIN = 0xfb00, SHARE = 0xfb01, GAME_REQUEST = 0xfb02, FRIEND_FINDER = 0xfb03;

    /** What a login or dialog does with the result of its activity. */
    public interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * A final class here, while the SDK's CallbackManager is an interface whose Factory.create
     * returns an implementation.
     */
    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, ResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /** Starts the stand-in activity of a login or dialog, on the activity's main thread. */
    public static void start(final Activity activity, final String action, Bundle extras, final int requestCode) {
        final Intent intent = new Intent(action).putExtras(extras);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /** Hands an activity result to a dialog callback: RESULT_OK success, RESULT_CANCELED cancel, else error. */
    public static <T> void deliver(FacebookCallback<T> callback, int resultCode, T success, String what) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(success);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException(what + " failed: activity result " + resultCode));
        }
    }
}
