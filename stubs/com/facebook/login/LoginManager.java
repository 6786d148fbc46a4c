package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import standin.SignIn;

/**
 * Stand-in for Facebook login. logInWithReadPermissions starts the stand-in login activity
 * ("standin.facebook.LOGIN", request code CallbackManager.LOGIN) for result; the result the app
 * hands to its CallbackManager completes it: RESULT_OK signs in the local account of this app
 * (id standin.SignIn.userId("facebook", package name), token SignIn.token) with the asked
 * permissions and makes it the current token, RESULT_CANCELED cancels, any other result fails.
 * A login that asked for "gaming_profile" gets the graph domain "gaming".
 */
public final class LoginManager {

    public static final String ACTION = "standin.facebook.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private volatile Set<String> asked;
    private volatile String seed;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // Only the current token is cleared here; the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                Set<String> permissions = asked;
                asked = null;
                if (permissions == null) {
                    callback.onError(new FacebookException("No login in progress"));
                } else if (resultCode == Activity.RESULT_OK) {
                    String userId = SignIn.userId("facebook", seed);
                    // Every asked permission is granted here; the SDK's token lists only those the
                    // person allowed.
                    AccessToken token = new AccessToken(SignIn.token("facebook", userId), userId, permissions,
                            permissions.contains("gaming_profile") ? "gaming" : "facebook");
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed: activity result " + resultCode));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = new HashSet<>(permissions);
        seed = activity.getPackageName();
        Bundle extras = new Bundle();
        extras.putStringArrayList("permissions", new ArrayList<>(permissions));
        // Behavior and audience only travel as extras here and change nothing; in the SDK they
        // pick the login screen and the audience of posts.
        extras.putString("login_behavior", loginBehavior.name());
        extras.putString("default_audience", defaultAudience.name());
        CallbackManager.start(activity, ACTION, extras, CallbackManager.LOGIN);
    }
}
