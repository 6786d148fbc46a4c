package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for the Google sign-in client of an activity: see GoogleSignIn. */
public final class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The stand-in sign-in activity's intent; the sign-in it starts is completed by getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.pending = this;
        return new Intent(GoogleSignIn.ACTION).putExtra("server_client_id", options.serverClientId)
                .putExtra("email", options.email).putExtra("profile", options.profile);
    }

    public Task<Void> signOut() {
        GoogleSignIn.last = null;
        return Task.forResult(null);
    }

    GoogleSignInAccount signIn() {
        String id = standin.SignIn.userId("google", activity.getPackageName());
        // An ID token comes whenever requestIdToken was given, and the email, profile and id
        // requests change nothing in the account.
        return new GoogleSignInAccount(id, options.serverClientId == null ? null : standin.SignIn.token("google", id));
    }
}
