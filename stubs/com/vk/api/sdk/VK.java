package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SignIn;

/**
 * Stand-in for the VK SDK (VK's sign-in and API can't run here). login starts the stand-in
 * sign-in activity ("standin.vk.AUTH", request code REQUEST_CODE) for result; the result the app
 * hands to onActivityResult completes it: RESULT_OK signs in the local account of this app (id
 * from standin.SignIn.userId("vk", package name), kept to 31 bits; token SignIn.token),
 * RESULT_CANCELED and any other result fail. execute runs a command with the API manager stand-in
 * and answers on the main thread.
 */
public final class VK {

    public static final String ACTION = "standin.vk.AUTH";
    public static final int REQUEST_CODE = 2820;

    /** Told when the API finds no valid access token. */
    public interface TokenExpiredHandler {
        void onTokenExpired();
    }

    private static final List<TokenExpiredHandler> EXPIRED_HANDLERS = new CopyOnWriteArrayList<>();
    private static volatile VKAccessToken token;
    private static volatile String pendingSeed;

    private VK() {
    }

    public static void addTokenExpiredHandler(TokenExpiredHandler handler) {
        EXPIRED_HANDLERS.add(handler);
    }

    static void tokenExpired() {
        for (TokenExpiredHandler handler : EXPIRED_HANDLERS) {
            handler.onTokenExpired();
        }
    }

    public static boolean isLoggedIn() {
        return token != null && token.isValid();
    }

    public static void logout() {
        token = null;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        pendingSeed = activity.getPackageName();
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase(Locale.ROOT));
        }
        activity.startActivityForResult(new Intent(ACTION).putStringArrayListExtra("scopes", names), REQUEST_CODE);
    }

    /**
     * The data intent is ignored in this stub; the VK SDK reads the token or error that sign-in
     * returned from it.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        String seed = pendingSeed;
        if (requestCode != REQUEST_CODE || seed == null) {
            return false;
        }
        pendingSeed = null;
        if (resultCode == Activity.RESULT_OK) {
            int userId = (int) (Long.parseLong(SignIn.userId("vk", seed)) & 0x7fffffff);
            token = new VKAccessToken(userId, SignIn.token("vk", String.valueOf(userId)));
            callback.onLogin(token);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onLoginFailed(new VKAuthException("Sign-in cancelled"));
        } else {
            callback.onLoginFailed(new VKAuthException("Sign-in failed: activity result " + resultCode));
        }
        return true;
    }

    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<? super T> callback) {
        final VKApiManager manager = new VKApiManager(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // In this stub the command itself runs on the main thread; the VK SDK runs it
                    // on a background executor and posts only the answer to the main thread.
                    result = command.execute(manager);
                } catch (Exception e) {
                    callback.fail(e);
                    return;
                }
                callback.success(result);
            }
        });
    }
}
