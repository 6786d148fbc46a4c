/*
 * Runs one Twitter login at a time and reports it to a PZSocialAuthListener. login reuses the
 * kit's active session when one exists; otherwise it starts authorization with sessionCallback.
 * Both paths meet in handleSession, which either reports success at once or first fetches the
 * account profile into a PZSocialUser. A static flag marks a login in progress from login until
 * handleSuccess or handleError clears it. The activity, the listener and the user-info choice are
 * kept in fields for the asynchronous callbacks, and the host must pass activity results to
 * onActivityResult for authorization to finish.
 */
package com.dravorio.sdk.twitter.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.functions.TwitterShareUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: Twitter 登录
 */
public class TwitterLogin {
    /**
     * Set in login and cleared only by handleSuccess and handleError; while it is true, further
     * login calls return without calling their listener.
     */
    private static final AtomicBoolean isTwitterLoginProcess = new AtomicBoolean(false);
    private boolean isNeedUserInfo = false;
    private volatile TwitterAuthClient twitterAuthClient;
    private Activity mActivity;
    private PZSocialAuthListener mTwitterLoginListener;

    private TwitterLogin() {
    }

    public static TwitterLogin getInstance() {
        return TwitterSignInHolder.INSTANCE;
    }

    /**
     * 登录操作
     *
     * @param activity
     * @param acquireUserInfo
     */
    public void login(Activity activity, boolean acquireUserInfo, PZSocialAuthListener listener) {
        mActivity = activity;
        if (isTwitterLoginProcess.get()) {
            Log.i(TwitterShareUtil.TAG, "Twitter login in is processing,please try again later");
            return;
        }
        isTwitterLoginProcess.set(true);
        // The flag and listener fields are written only after the in-progress check, so a rejected
        // call does not replace the listener of the running login.
        this.isNeedUserInfo = acquireUserInfo;
        mTwitterLoginListener = listener;
        final TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (activeSession != null) {
            handleSession(activeSession);
        } else {
            getTwitterAuthClient().authorize(mActivity, sessionCallback);
        }

    }

    private void handleSession(final TwitterSession session) {
        if (!isNeedUserInfo) {
            handleSuccess(null);
        } else {
            // Asynchronous profile request; its callbacks finish the login, so the in-progress
            // flag stays set until one of them runs.
            TwitterCore.getInstance().getApiClient().getAccountService()
                    .verifyCredentials(false, true, true)
                    .enqueue(new Callback<User>() {
                        @Override
                        public void success(Result<User> userResult) {
                            final PZSocialUser user = new PZSocialUser();
                            user.id = String.valueOf(userResult.data.getId());
                            user.token = session.getAuthToken().token;
                            user.tokenSecret = session.getAuthToken().secret;
                            // Prefers the HTTPS avatar URL and falls back to the plain one when
                            // the HTTPS field is null or empty.
                            user.avatar = TextUtils.isEmpty(userResult.data.profileImageUrlHttps) ? userResult.data.profileImageUrl : userResult.data.profileImageUrlHttps;
                            // The email field can be null; it is mapped to an empty string so the
                            // listener always gets a non-null email.
                            user.email = userResult.data.email == null ? "" : userResult.data.email;
                            user.name = userResult.data.name;
                            handleSuccess(user);
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            handleError(exception);
                        }
                    });

        }

    }

    private void handleSuccess(PZSocialUser twitterAuthUser) {
        // Clears the flag before notifying, so a listener can start another login from its
        // callback.
        isTwitterLoginProcess.set(false);
        if (mTwitterLoginListener != null) {
            mTwitterLoginListener.onAuthFinish(0, "Twitter Auth successful !", twitterAuthUser);
        }

    }

    private void handleError(Throwable throwable) {
        isTwitterLoginProcess.set(false);
        if (mTwitterLoginListener != null) {
            // Every login failure is reported as 42001 with the exception message and no user.
            mTwitterLoginListener.onAuthFinish(42001, throwable.getMessage(), null);
        }

    }

    private final Callback<TwitterSession> sessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            //登录成功,获取认证信息并回调接口
            handleSession(result.data);
        }

        @Override
        public void failure(TwitterException exception) {
            //登录异常
            if (exception != null && "Authorize already in progress.".equals(exception.getMessage())) {
                getTwitterAuthClient().cancelAuthorize();
                getTwitterAuthClient().authorize(mActivity, sessionCallback);
            } else {
                handleError(exception);
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only results carrying the auth client's own request code, so results meant for
        // other features are ignored.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    private TwitterAuthClient getTwitterAuthClient() {
        // Double-checked creation on the volatile field, so authorize and onActivityResult use the
        // same client.
        if (twitterAuthClient == null) {
            synchronized (this) {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }
            }
        }
        return twitterAuthClient;
    }

    private static class TwitterSignInHolder {
        private static TwitterLogin INSTANCE = new TwitterLogin();
    }
}
