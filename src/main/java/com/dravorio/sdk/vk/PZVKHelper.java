/*
 * Wraps VK sign-in in one process-wide helper. init registers a token-expiry hook, login opens the
 * VK login flow, and the hosting activity must pass its results to onActivityResult. A valid token
 * triggers a users.get request, and the matching profile is combined with the token data into a
 * PZSocialUser. Every outcome goes through handleCallback, which clears the in-progress flag and
 * reports a code to the listener that login stored.
 */
package com.dravorio.sdk.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.utils.Logger;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PZVKHelper {
    /**
     * Ensures init registers the expiry handler only on its first call.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set at the start of login and cleared only in handleCallback; while it is set, further login
     * calls return immediately.
     */
    private final AtomicBoolean isLoginProcessing = new AtomicBoolean(false);
    private PZSocialAuthListener mAuthListener;
    /**
     * Static, so shared across the process; the VK token-expired hook sets it, and only a valid
     * token in onActivityResult clears it.
     */
    private static boolean isExpired;

    private PZVKHelper() {
        // No-op
    }

    public static PZVKHelper getInstance() {
        return VKHolder.INSTANCE;
    }

    public void init() {
        if (!initialized.get()) {
            VK.addTokenExpiredHandler(() -> isExpired = true);
            initialized.set(true);
        }
    }

    public void login(Activity activity, PZSocialAuthListener listener) {
        if (isLoginProcessing.get()) {
            return;
        }

        isLoginProcessing.set(true);
        // Kept for handleCallback; a later login replaces it, so only the most recent listener
        // hears the outcome.
        mAuthListener = listener;

        if (VK.isLoggedIn()) {
            VK.logout();
        }

        VK.login(activity, Arrays.asList(VKScope.FRIENDS, VKScope.WALL, VKScope.EMAIL, VKScope.PHONE,
                VKScope.OFFLINE));
    }

    public void logout() {
        VK.logout();
    }

    public boolean isConnected(Context context) {
        // Connected means VK reports a session and the expiry hook has not fired since the last
        // valid login.
        return VK.isLoggedIn() && !isExpired;
    }

    /**
     * Must receive the activity's results so VK can complete the login started by login; a VK
     * failure or a failed profile request reports 47001, and an invalid token reports 47002.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLoginFailed(VKAuthException e) {
                handleCallback(47001, "Auth failed ! e.getCause=" + e.getCause(), null);
            }

            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                if (vkAccessToken.isValid()) {
                    // Clears an earlier expiry flag before the profile request, so isConnected
                    // reflects this new token.
                    isExpired = false;

                    VK.execute(new VKUsersCommand(vkAccessToken), new VKApiCallback<JSONObject>() {
                        @Override
                        public void success(JSONObject result) {
                            PZSocialUser user = new PZSocialUser();
                            user.id = String.valueOf(vkAccessToken.getUserId());
                            user.token = vkAccessToken.getAccessToken();
                            user.email = vkAccessToken.getEmail();
                            // If the parser found no matching entry, result is empty and optString
                            // returns empty strings, so name becomes a single space and avatar is
                            // empty.
                            user.name = result.optString("first_name") + " " + result.optString("last_name");
                            user.avatar = result.optString("photo_200");

                            handleCallback(0, "Auth success !", user);
                        }

                        @Override
                        public void fail(Exception e) {
                            handleCallback(47001, "Auth failed ! e.getCause=" + e.getCause(), null);
                        }
                    });
                } else {
                    handleCallback(47002, "Access token is invalid !", null);
                }
            }
        });
    }

    /**
     * Resets the in-progress flag before notifying, so the listener can start another login from
     * inside onAuthFinish.
     */
    private void handleCallback(int errorCode, String description, PZSocialUser user) {
        isLoginProcessing.set(false);
        if (mAuthListener != null) {
            mAuthListener.onAuthFinish(errorCode, description, user);
        }
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches VKHolder, and class
     * initialization ensures it is created once.
     */
    private static final class VKHolder {
        private static final PZVKHelper INSTANCE = new PZVKHelper();
    }

    private static class VKUsersCommand extends ApiCommand {
        private VKAccessToken mAccessToken;

        public VKUsersCommand(VKAccessToken accessToken) {
            this.mAccessToken = accessToken;
        }

        /**
         * Returns the response entry whose id equals the token's user id. A missing array, no
         * match or malformed JSON all give an empty object instead of an error, so the success
         * path still runs.
         */
        private final VKApiResponseParser<JSONObject> parser = serverResponse -> {
            try {
                JSONObject response = new JSONObject(serverResponse);
                JSONArray userArray = response.optJSONArray("response");
                if (userArray != null && userArray.length() > 0) {
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject jsonObject = userArray.optJSONObject(i);
                        if (jsonObject != null && jsonObject.optInt("id") == mAccessToken.getUserId()) {
                            return jsonObject;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.w("Parse VK response exception ! e=" + e);
            }
            return new JSONObject();
        };

        @Override
        protected Object onExecute(final VKApiManager manager) throws InterruptedException, IOException, VKApiException {
            // Requests users.get with the photo_200 field, using the API version from the
            // manager's config.
            final VKMethodCall call = new VKMethodCall.Builder()
                    .method("users.get")
                    .args("fields", "photo_200")
                    .version(manager.getConfig().getVersion())
                    .build();
            return manager.execute(call, parser);
        }
    }
}
