/*
 * A singleton front for Google Sign-In. init builds the sign-in options from a server client id,
 * and logout needs those options. Login and activity results are passed on to GoogleLogin.
 * isConnected checks the last signed-in account without needing init.
 */
package com.dravorio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dravorio.sdk.google.auth.GoogleLogin;
import com.dravorio.sdk.social.PZSocialAuthListener;

public class PZGoogleHelper {

    /**
     * The holder class is first loaded by getInstance, so the instance is created lazily and only
     * once.
     */
    private static final class GoogleClientHolder {
        private static PZGoogleHelper INSTANCE = new PZGoogleHelper();
    }

    public static PZGoogleHelper getInstance() {
        return GoogleClientHolder.INSTANCE;
    }
    /**
     * Static and set only by a successful init. It stays null until then, which makes logout only
     * log an error.
     */
    public static GoogleSignInOptions googleSignInOptions;
    public void init(Context context, String serverClientId) {

        // An empty id leaves any options from an earlier init in place.
        if (!TextUtils.isEmpty(serverClientId)) {
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestProfile().requestId()
                    .requestIdToken(serverClientId)
                    .build();
            Log.i("pz_google_signIn", "Google signIn init success");
        }
        else{
            Log.e("pz_google_signIn", "Google signIn init failed: please check if serverClientId is empty ");
        }
    }

    public void login(Activity activity, PZSocialAuthListener listener) {
        GoogleLogin.getInstance().login(activity, listener);
    }

    public void logout(Activity activity){
        if(googleSignInOptions!=null){
            // The sign-out task is started but its result is never observed.
            GoogleSignIn.getClient(activity, googleSignInOptions).signOut();
        }
        else{
            Log.e("pz_google_signIn", "Logout by google failed:init failed");
        }
    }

    public boolean isConnected(Context context){
        if (context == null) return false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context.getApplicationContext());
        // An expired account counts as not connected, as does no account at all.
        return account != null && !account.isExpired();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here for them to reach GoogleLogin.
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private PZGoogleHelper() {}
}
