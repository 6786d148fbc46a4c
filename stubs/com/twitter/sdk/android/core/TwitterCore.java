package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

import standin.SignIn;

/**
 * Stand-in for Twitter Kit's core (after Twitter.initialize): the active session (set by the sign-in stand-in) and the API
 * client. Twitter's API can't be reached here, so the account service answers verifyCredentials
 * for the local account whose token (standin.SignIn) the active session holds; where the real kit
 * hands back a retrofit call, it hands back its own small Call.
 */
public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager sessionManager = new SessionManager();
    private final ApiClient apiClient = new ApiClient();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Twitter.initialize must come first");
        }
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public static class SessionManager {
        private volatile TwitterSession active;

        public TwitterSession getActiveSession() {
            return active;
        }

        public void setActiveSession(TwitterSession session) {
            active = session;
        }

        public void clearActiveSession() {
            active = null;
        }
    }

    public static class ApiClient {
        private final AccountService accountService = new AccountService();

        public AccountService getAccountService() {
            return accountService;
        }
    }

    public static class AccountService {
        /**
         * The three flags are ignored in this stub; Twitter Kit sends them with the request to
         * Twitter's API.
         */
        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return new Call<>(INSTANCE.sessionManager.getActiveSession());
        }
    }

    /** A verifyCredentials call; enqueue answers on the main thread. */
    public static class Call<T> {
        private final TwitterSession session;

        Call(TwitterSession session) {
            this.session = session;
        }

        public void enqueue(final Callback<T> callback) {
            final String userId = session == null ? null : SignIn.check("twitter", session.getAuthToken().token);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (userId == null) {
                        callback.failure(new TwitterException("401: Invalid or expired token."));
                    } else {
                        callback.success(new Result<>((T) new User(Long.parseLong(userId))));
                    }
                }
            });
        }
    }
}
