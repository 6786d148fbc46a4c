package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook gaming friend finder. show starts the stand-in friend finder activity
 * ("standin.facebook.FRIEND_FINDER", request code CallbackManager.FRIEND_FINDER) for result; the
 * result the app hands to its CallbackManager ends it: RESULT_OK done, RESULT_CANCELED cancel, any
 * other result an error.
 */
public final class FriendFinderDialog {

    public static final String ACTION = "standin.facebook.FRIEND_FINDER";

    /** The finder was closed after use. */
    public static final class Result {
    }

    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.FRIEND_FINDER, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                CallbackManager.deliver(callback, resultCode, new Result(), "Friend finder");
            }
        });
    }

    public void show() {
        CallbackManager.start(activity, ACTION, new Bundle(), CallbackManager.FRIEND_FINDER);
    }
}
