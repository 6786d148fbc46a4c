package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.SignIn;

/**
 * Stand-in for Twitter sign-in. authorize starts the stand-in authorize activity
 * ("standin.twitter.AUTHORIZE", request code REQUEST_CODE) for result; the result the app hands to
 * onActivityResult completes it: RESULT_OK signs in the local account of this app (id
 * standin.SignIn.userId("twitter", package name), token SignIn.token) as the active session,
 * RESULT_CANCELED and any other result fail. A second authorize while one is open fails with
 * "Authorize already in progress.".
 */
public class TwitterAuthClient {

    public static final String ACTION = "standin.twitter.AUTHORIZE";
    public static final int REQUEST_CODE = 140;

    private volatile Callback<TwitterSession> pending;
    private volatile String seed;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress."));
            return;
        }
        pending = callback;
        seed = activity.getPackageName();
        activity.startActivityForResult(new Intent(ACTION), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * The data intent is ignored in this stub; Twitter Kit reads the session's token, secret and
     * user from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            String userId = SignIn.userId("twitter", seed);
            TwitterSession session = new TwitterSession(Long.parseLong(userId), SignIn.token("twitter", userId),
                    SignIn.token("twitter.secret", userId));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorize cancelled."));
        } else {
            callback.failure(new TwitterException("Authorize failed: activity result " + resultCode));
        }
    }
}
