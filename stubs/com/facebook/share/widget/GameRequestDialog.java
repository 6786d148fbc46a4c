package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook game request dialog. show starts the stand-in request activity
 * ("standin.facebook.GAME_REQUEST", request code CallbackManager.GAME_REQUEST) for result, with
 * the request as extras; the result the app hands to its CallbackManager ends it: RESULT_OK sends
 * the request (a new request id; the recipients the result data names as "to", else those the
 * request named), RESULT_CANCELED cancels, any other result is an error.
 */
public final class GameRequestDialog {

    public static final String ACTION = "standin.facebook.GAME_REQUEST";

    /** A sent request. */
    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private volatile List<String> named;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.GAME_REQUEST, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                List<String> to = data == null ? null : data.getStringArrayListExtra("to");
                List<String> recipients = to != null ? to : named != null ? named : new ArrayList<String>();
                // The request id is a fresh random UUID, not one issued by Facebook's servers. The
                // recipients fall back to those the request named.
                CallbackManager.deliver(callback, resultCode, new Result(UUID.randomUUID().toString(), recipients), "Game request");
            }
        });
    }

    public void show(GameRequestContent content) {
        named = content.recipients;
        Bundle extras = new Bundle();
        extras.putString("title", content.title);
        extras.putString("message", content.message);
        extras.putString("data", content.data);
        if (content.recipients != null) {
            extras.putStringArrayList("to", new ArrayList<>(content.recipients));
        }
        if (content.filters != null) {
            extras.putString("filters", content.filters.name());
        }
        CallbackManager.start(activity, ACTION, extras, CallbackManager.GAME_REQUEST);
    }
}
