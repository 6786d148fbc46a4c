package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.SignIn;

/**
 * Stand-in for a Graph API request. The Graph server can't run here, so the stand-in answers for
 * the local account that the login stand-in signed in: it checks the access token with
 * standin.SignIn and answers "me" (the account's id, with no name or photo of its own) and
 * "me/friends" (the friends addFriend gave the local account, each with a picture of the size the
 * fields ask). Callbacks run on the main thread.
 */
public final class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** The local account's friends: id to name. */
    private static final Map<String, String> FRIENDS = new ConcurrentSkipListMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** Makes a person the local account's friend (a test or the example gives them). */
    public static void addFriend(String id, String name) {
        FRIENDS.put(id, name);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing here; the SDK returns the async task that runs the batch.
     */
    public static void executeBatchAsync(final GraphRequestBatch batch) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : batch.requests) {
                    GraphResponse response = request.answer();
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            }
        });
    }

    private GraphResponse answer() {
        String userId = accessToken == null || accessToken.isExpired() ? null : SignIn.check("facebook", accessToken.getToken());
        if (userId == null) {
            return new GraphResponse(null, null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        try {
            if ("me".equals(graphPath)) {
                // The name, and the picture URL when asked, are always empty here, unlike the
                // Graph API, which gives the account's own.
                JSONObject me = new JSONObject().put("id", userId).put("name", "");
                if (parameters.getString("fields", "").contains("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
                }
                return new GraphResponse(me, null, null);
            }
            if ("me/friends".equals(graphPath)) {
                // Only a picture.width(W).height(H) field gives pictures here, and other fields
                // are ignored.
                Matcher size = Pattern.compile("picture\\.width\\((\\d+)\\)\\.height\\((\\d+)\\)")
                        .matcher(parameters.getString("fields", ""));
                boolean picture = size.find();
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> friend : FRIENDS.entrySet()) {
                    JSONObject item = new JSONObject().put("id", friend.getKey()).put("name", friend.getValue());
                    if (picture) {
                        item.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/"
                                + friend.getKey() + "/picture?width=" + size.group(1) + "&height=" + size.group(2))));
                    }
                    data.put(item);
                }
                return new GraphResponse(new JSONObject().put("data", data), null, null);
            }
        } catch (Exception e) {
            return new GraphResponse(null, null, new FacebookRequestError(1, e.toString()));
        }
        // Any other path gets error 100 here, where the Graph API would serve it.
        return new GraphResponse(null, null, new FacebookRequestError(100, "Unknown path: " + graphPath));
    }
}
