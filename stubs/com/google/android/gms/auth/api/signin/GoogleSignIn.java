package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In (Play services can't sign in here). The app starts the client's
 * sign-in intent (action "standin.google.SIGN_IN") for result with its own request code and hands
 * the result's data to getSignedInAccountFromIntent: a result with data signs in the local account
 * of this app (id standin.SignIn.userId("google", package name), ID token SignIn.token), which stays
 * the last signed-in account until signOut; a result without data fails with SIGN_IN_FAILED. (A
 * cancelled result is the app's to handle: it doesn't reach the stand-in.)
 */
public final class GoogleSignIn {

    public static final String ACTION = "standin.google.SIGN_IN";
    public static final int SIGN_IN_FAILED = 12500;

    static volatile GoogleSignInClient pending;
    static volatile GoogleSignInAccount last;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The context is ignored and the account lives only in memory, so a restart forgets it, while
     * Play services keeps it across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInClient client = pending;
        pending = null;
        if (client == null) {
            return Task.forException(new ApiException(SIGN_IN_FAILED, "No sign-in in progress"));
        }
        if (data == null) {
            return Task.forException(new ApiException(SIGN_IN_FAILED, "Sign-in failed: no result"));
        }
        last = client.signIn();
        return Task.forResult(last);
    }
}
