package com.facebook.gamingservices.cloudgaming;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for Facebook cloud-game notifications: Facebook's servers, which would send them later,
 * can't run here, so each notification scheduled while a player is signed in is kept in SCHEDULED
 * for a test to read, and the callback gets it back; without a current token it gets an error.
 */
public final class AppToUserNotificationSender {

    /** A scheduled notification, as given. */
    public static final class Notification {
        public final String title;
        public final String body;
        public final Uri mediaUri;
        public final int timeInterval;
        public final String payload;

        Notification(String title, String body, Uri mediaUri, int timeInterval, String payload) {
            this.title = title;
            this.body = body;
            this.mediaUri = mediaUri;
            this.timeInterval = timeInterval;
            this.payload = payload;
        }
    }

    public static final List<Notification> SCHEDULED = new CopyOnWriteArrayList<>();

    private AppToUserNotificationSender() {
    }

    /**
     * mediaUri is only stored here and never opened, so FileNotFoundException never comes; the SDK
     * reads the image to upload it.
     */
    public static void scheduleAppToUserNotification(String title, String body, Uri mediaUri, int timeInterval,
            String payload, final GraphRequest.Callback callback) throws FileNotFoundException {
        GraphResponse response;
        if (AccessToken.getCurrentAccessToken() == null) {
            response = new GraphResponse(null, null, new FacebookRequestError(190, "No signed-in player"));
        } else {
            SCHEDULED.add(new Notification(title, body, mediaUri, timeInterval, payload));
            try {
                response = new GraphResponse(new JSONObject().put("title", title).put("body", body)
                        .put("time_interval", timeInterval).put("payload", payload), null, null);
            } catch (Exception e) {
                response = new GraphResponse(null, null, new FacebookRequestError(1, e.toString()));
            }
        }
        final GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer);
            }
        });
    }
}
