/*
 * Runs one Google sign-in at a time and reports the result to one listener. login reuses a cached,
 * unexpired account or starts the sign-in intent. The host activity must then pass its result to
 * onActivityResult. Every outcome ends in handleAccount, handleCancel or handleError, which clear
 * the shared in-progress flag and call the listener with code 0, 46002 or 46001.
 */
package com.dravorio.sdk.google.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dravorio.sdk.base.Constants;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLogin {

    public static final String TAG = "pz_google_signIn";
    private PZSocialAuthListener mGoogleLoginListener;
    /**
     * Static, so every caller shares it; it is set when a login is accepted and cleared only by
     * handleAccount, handleCancel or handleError.
     */
    private static final AtomicBoolean isGoogleLoginProcess=new AtomicBoolean(false);


    private GoogleLogin() {
    }

    /**
     * The holder class is loaded on the first call, so the JVM's class initialization creates the
     * single instance lazily and only once.
     */
    public static GoogleLogin getInstance() {
        return GoogleSignInHolder.INSTANCE;
    }


    public void login(Activity activity, PZSocialAuthListener listener) {
        // While a login is pending, a new call returns here and its listener is never called.
        if (isGoogleLoginProcess.get()) {
            Log.i(TAG, "Google login in is processing,please try again later");
            return;
        }
        isGoogleLoginProcess.set(true);
        // Each accepted login replaces the listener, so results go to the most recent caller.
        mGoogleLoginListener = listener;
        GoogleSignInAccount lastGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        // A cached, unexpired account finishes the login synchronously, before login returns, and
        // shows no UI.
        if (lastGoogleSignInAccount != null && !lastGoogleSignInAccount.isExpired()) {
            handleAccount(lastGoogleSignInAccount);
        } else if (null != PZGoogleHelper.googleSignInOptions) {
            Intent signInIntent = GoogleSignIn.getClient(activity, PZGoogleHelper.googleSignInOptions)
                    .getSignInIntent();
            activity.startActivityForResult(signInIntent, Constants.REQUEST_CODE_GOOGLE_RC_SIGN_IN);
        } else {
            String message="Login by google failed:init failed";
            Log.w(TAG, message);
            handleError(new Exception(message));
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every activity
        // result here.
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_CANCELED) {
                handleCancel();
            } else {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask != null) {
                // getResult rethrows a failed sign-in as ApiException, which the catch below
                // splits into cancel or error.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account != null) {
                    handleAccount(account);
                } else {
                    handleError(new Exception("Google Sign in Failed: account is null"));
                }
            } else {
                handleError(new Exception("Google Sign in Failed: UnKnow Exception"));
            }
        } catch (ApiException e) {
            Log.w(TAG, "Google SignIn Result: failed code=" + e.getStatusCode());
            // status code 16: the sign-in was canceled
            if (e.getStatusCode() == 16) {
                handleCancel();
            } else {
                handleError(e);
            }
        }
    }


    private void handleAccount(GoogleSignInAccount account) {
        PZSocialUser socialUser = new PZSocialUser();
        socialUser.email = account.getEmail();
        socialUser.token = account.getIdToken();
        socialUser.id = account.getId();
        socialUser.name = account.getDisplayName();
        // A null photo URI becomes an empty avatar.
        socialUser.avatar = account.getPhotoUrl() == null ? "" : String.valueOf(account.getPhotoUrl());
        // The flag is cleared before the listener runs, so the listener may start another login.
        isGoogleLoginProcess.set(false);
        if (mGoogleLoginListener != null) {
            mGoogleLoginListener.onAuthFinish(0, "Google Auth success !", socialUser);
        }
    }

    private void handleCancel() {
        isGoogleLoginProcess.set(false);
        if (mGoogleLoginListener != null) {
            mGoogleLoginListener.onAuthFinish(46002, "Google login cancel", null);
        }
    }


    private void handleError(Throwable throwable) {
        isGoogleLoginProcess.set(false);
        if (mGoogleLoginListener != null) {
            // Failures pass the exception's own message to the listener as its text.
            mGoogleLoginListener.onAuthFinish(46001, throwable.getMessage(), null);
        }
    }

    private static class GoogleSignInHolder {
        private static GoogleLogin INSTANCE = new GoogleLogin();
    }
}
