/*
 * Signs a user in with Facebook and then fetches the user's name, email and avatar from the Graph
 * "me" path, reporting one result through a PZSocialAuthListener. login always goes through the
 * base class's token acquisition. acquireUserInfo reuses the SDK's current token when it has not
 * expired. On a successful login result, handleLoginFinish moves on to pickMe, whose Graph
 * callback builds the user. The listener lives in one field of a shared instance, so a second call
 * made before the first finishes replaces the listener that gets the result.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class FBLogin extends  FBBase {

    /**
     * Replaced on every login and acquireUserInfo call. Each reader skips the call when it is
     * null, so a null listener makes the whole flow silent.
     */
    private PZSocialAuthListener mAuthListener;

    private FBLogin() {
        super();
    }

    /**
     * The holder class is only initialised on the first call, so the single instance is created
     * lazily and the JVM's class initialisation makes that thread-safe.
     */
    public static FBLogin getInstance() {
        return FBSignInHolder.INSTANCE;
    }

    private static class FBSignInHolder {
        private static final FBLogin INSTANCE = new FBLogin();
    }

    public void login(Activity activity, PZSocialAuthListener authListener) {
        mAuthListener = authListener;
        super.acquireValidAccessToken(activity, isNeedFriendsPermissions, true);
    }

    public void acquireUserInfo(Activity activity, PZSocialAuthListener authListener) {
        mAuthListener = authListener;

        // When this holds, no login UI is needed. mAccessToken, the base class field that pickMe
        // reads, is refreshed from the SDK's current token first.
        if (isConnected()) {
            mAccessToken = AccessToken.getCurrentAccessToken();
            pickMe();
        } else {
            super.acquireValidAccessToken(activity, isNeedFriendsPermissions, false);
        }
    }

    @Override
    protected void handleLoginFinish(int code, String message, AccessToken accessToken) {
        // Success needs both code 0 and a non-null token. Any other case hands the code and
        // message straight to the listener with a null user.
        if (0 == code && null != accessToken) {
            Log.d(TAG, "login permissions=" + mAccessToken.getPermissions());
            pickMe();
        } else {
            if (mAuthListener != null) {
                mAuthListener.onAuthFinish(code, message, null);
            }
        }
    }

    /**
     * Asks "me" for name, email and a sized picture. For example, avatarWidth 200 and
     * avatarHeight 100 give "picture.width(200).height(100)".
     */
    private void pickMe() {
        // The "me" path resolves to the user who owns the token, so no user id has to be passed.
        GraphRequest pickMeRequest = GraphRequest.newGraphPathRequest(mAccessToken, "me", null);
        String[] fields = new String[]{
            "name",
            "email",
            String.format(Locale.US, "picture.width(%d).height(%d)", avatarWidth, avatarHeight)
        };
        final HashSet<String> requireFields = new HashSet<>();
        requireFields.addAll(Arrays.asList(fields));

        Bundle parameters = pickMeRequest.getParameters();
        // HashSet iteration order is unspecified, so the fields may be joined in any order.
        String join = TextUtils.join(",", requireFields);
        parameters.putString("fields", join);
        pickMeRequest.setParameters(parameters);
        pickMeRequest.setCallback(requestCallback);
        GraphRequestBatch batch = new GraphRequestBatch(pickMeRequest);
        GraphRequest.executeBatchAsync(batch);
    }

    private GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            Log.d(TAG, "pickMe GraphResponse=" + response);
            // Only an error-free response is parsed. A Graph error is reported below as 41003 with
            // the error's text appended.
            if (null == response.getError()) {
                try {
                    JSONObject jsn = response.getJSONObject();
                    String name = jsn.optString("name");
                    String mail = jsn.optString("email");
                    // The picture arrives as a nested object and is parsed again from its string
                    // form. If "picture" or "data" is missing, optString gives an empty string,
                    // which new JSONObject rejects, and the catch reports 41003.
                    JSONObject picObj = new JSONObject(jsn.optString("picture"));
                    JSONObject dataObj = new JSONObject(picObj.optString("data"));
                    String avatar = dataObj.optString("url");

                    PZSocialUser user = new PZSocialUser();
                    // The id and token come from the access token, not from the Graph response.
                    if (mAccessToken != null) {
                        user.id    = mAccessToken.getUserId();
                        user.token = mAccessToken.getToken();
                    }

                    // Name, email and avatar are copied into the user only when someone will
                    // receive it.
                    if (mAuthListener != null) {
                        user.name   = name;
                        user.email  = mail;
                        user.avatar = avatar;
                        mAuthListener.onAuthFinish(0, "Facebook login successful !", user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG,  "Facebook: get user ext data parse exception !");
                    if (mAuthListener != null) {
                        mAuthListener.onAuthFinish(41003,
                                "Facebook: get user ext data error." + e.getMessage(), null);
                    }
                }
            } else {
                Log.d(TAG, "pickMe failed, error=" + response.getError());
                if (mAuthListener != null) {
                    mAuthListener.onAuthFinish(41003,
                            "Facebook: get user ext data error." + response.getError(), null);
                }
            }
        }
    };

    public boolean isConnected() {
        // Reads the SDK's current token each time rather than mAccessToken, so the result can
        // differ from the base class field.
        return ( AccessToken.getCurrentAccessToken() != null &&  !AccessToken.getCurrentAccessToken().isExpired());
    }
}
