/*
 * Fetches a user's Facebook friends in two ways. getFriends checks the current token for the
 * user_friends permission, then runs an async Graph request on me/friends and turns each entry
 * into a PZFriend with id, name and avatar url. getCloudFriends needs a token from the gaming
 * domain and opens the friend finder dialog, which only reports finished, cancel or error and
 * never returns a list. It shares FBBase's static callback manager and avatar size, so FBBase
 * initialize must run before the cloud path can show anything.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.PZFriend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does not extend FBBase; it only reads FBBase's static fields.
 */
public class FBGetFriends {

    /**
     * Held in a field and read when the response arrives, so a second getFriends call before the
     * first completes makes both results go to the newer listener.
     */
    private FriendListener mFBFriendListener;

    public static FBGetFriends getInstance() {
        return FBGetFriendsHolder.INSTANCE;
    }

    private FBGetFriends() {
    }

    public void getFriends(Activity activity, FriendListener friendListener) {
        this.mFBFriendListener = friendListener;
        pickFriends();
    }

    public void getCloudFriends(final Activity activity, final FriendListener friendListener) {
        this.mFBFriendListener = friendListener;
        // The stored field is not used on this path; the dialog callback uses the listener passed
        // in.
        pickFBPlayers(activity, friendListener);
    }


    /**
     * pick fb player
     *
     */
    public void pickFBPlayers(final Activity activity, final FriendListener friendListener) {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            if (friendListener != null) {
                friendListener.onFriends(41006, "Facebook not connect !",null);
            }
            return;
        }
        // The cloud friend finder only works with a gaming-domain login, which FBBase requests
        // when friends permissions are off.
        if (!accessToken.getGraphDomain().equals("gaming")) {
            if (friendListener != null) {
                friendListener.onFriends(41008, "Facebook:Facebook gaming login for gaming is required", null);
            }
            return;
        }

        // Returns without any listener call when FBBase has not been initialized.
        if (FBBase.mCallbackManager==null){
            return;
        }
        FriendFinderDialog dialog = new FriendFinderDialog(activity);
        dialog.registerCallback(
                FBBase.mCallbackManager,
                new FacebookCallback<FriendFinderDialog.Result>() {
                    @Override
                    public void onSuccess(FriendFinderDialog.Result result) {
                        if (friendListener != null) {
                            // Success carries no friend list; the list argument is always null
                            // here.
                            friendListener.onFriends(0, "request finished", null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (friendListener != null) {
                            friendListener.onFriends(41002, "request cancel", null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (friendListener != null) {
                            friendListener.onFriends(41009, error.getMessage(), null);
                        }
                    }
                });
        dialog.show();
    }


    private void pickFriends() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            if (mFBFriendListener != null) {
                mFBFriendListener.onFriends(41006, "Facebook not connect !",null);
            }
            return;
        } else {
            // Checked up front so a token from the cloud login, which lacks user_friends, fails
            // with 41007 instead of an empty Graph result.
            if (!accessToken.getPermissions().contains("user_friends")) {
                if (mFBFriendListener != null) {
                    mFBFriendListener.onFriends(41007, "Facebook: Permission denied", null);
                }
                return;
            }
        }

        // picture.width(w).height(h) if not set, the default is 50*50


        // friends request graph path and fields
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "me/friends", null);
        // With the default 50 by 50 this gives "name,picture.width(50).height(50)", which splits
        // into two fields.
        String fieldStr = "name," + String.format(Locale.US, "picture.width(%d).height(%d)", FBBase.avatarWidth, FBBase.avatarHeight);
        // A HashSet drops duplicates but not order, so the joined fields may be in either order;
        // the Graph API does not depend on it.
        Set<String> fields = new HashSet<>(Arrays.asList(fieldStr.split(",")));
        Bundle parameters = request.getParameters();
        parameters.putString("fields", TextUtils.join(",", fields));
        request.setParameters(parameters);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(FBBase.TAG, "pick friends=" + response.toString());
                if (response.getError() == null) {
                    JSONArray data = response.getJSONObject().optJSONArray("data");
                    // Stays null when the response has no data array, so the listener can get code
                    // 0 with a null list.
                    List<PZFriend> friends = null;
                    if (data != null) {
                        friends = new ArrayList<>();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = (JSONObject) data.opt(i);
                            try {
                                PZFriend friend = new PZFriend();
                                friend.setOpenId(jsonObject.optString("id"));
                                friend.setNickname(jsonObject.optString("name"));

                                // The picture value is an object nested as picture.data.url;
                                // optString returns it as JSON text, which is parsed twice to
                                // reach the url.
                                String picture = jsonObject.optString("picture");

                                JSONObject pictureJobj = new JSONObject(picture);
                                String picture_data = pictureJobj.optString("data");

                                JSONObject dataJobj = new JSONObject(picture_data);
                                String avatarUrl = dataJobj.optString("url");

                                friend.setAvatarUrl(avatarUrl);

                                friends.add(friend);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (mFBFriendListener != null) {
                        mFBFriendListener.onFriends(0, "Acquire friends successful !", friends);
                    }
                } else {
                    Log.d(FBBase.TAG, "pickMe failed, error=" + response.getError());
                    if (mFBFriendListener != null) {
                        mFBFriendListener.onFriends(41005, response.getError().getErrorMessage(), null);
                    }
                }
            }
        });
        GraphRequestBatch batch = new GraphRequestBatch(request);
        // Runs off the calling thread, so the result reaches the listener asynchronously through
        // the callback above.
        GraphRequest.executeBatchAsync(batch);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class FBGetFriendsHolder {
        private static FBGetFriends INSTANCE = new FBGetFriends();
    }


}
