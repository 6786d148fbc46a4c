/*
 * Turns the tweet composer's upload broadcasts into share results. The action picks the code:
 * upload success gives 0, upload failure 42003 and compose cancel 42002, the same codes
 * TwitterShareUtil.onActivityResult uses. Each pending static listener in TwitterShareUtil is
 * called once and then cleared, and any other action changes nothing.
 */
package com.dravorio.sdk.twitter.functions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * @Description: twitter分享回调
 */
public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Tweet id from the extras, 0 when there are none; it is only logged.
        long tweetId = 0;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            tweetId = extras.getLong("EXTRA_TWEET_ID");
        }
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            if (TwitterShareUtil.photoListener != null) {
                TwitterShareUtil.photoListener.sharePhotoCallback(0, "Share by Twitter successful !");
                // Cleared after the call so a later broadcast or activity result cannot report
                // this share a second time.
                TwitterShareUtil.photoListener = null;
            }
            if (TwitterShareUtil.linkListener != null) {
                TwitterShareUtil.linkListener.shareLinkCallback(0, "Share by Twitter successful !");
                TwitterShareUtil.linkListener = null;
            }
            Log.d(TwitterShareUtil.TAG, "Share successful: tweetId=" + tweetId);
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            if (TwitterShareUtil.photoListener != null) {
                TwitterShareUtil.photoListener.sharePhotoCallback(42003, "Share by Twitter failed !");
                TwitterShareUtil.photoListener = null;
            }
            if (TwitterShareUtil.linkListener != null) {
                TwitterShareUtil.linkListener.shareLinkCallback(42003, "Share by Twitter failed !");
                TwitterShareUtil.linkListener = null;
            }
            Log.d(TwitterShareUtil.TAG, "Share failed, tweetId" + tweetId);
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            if (TwitterShareUtil.photoListener != null) {
                TwitterShareUtil.photoListener.sharePhotoCallback(42002, "Share by Twitter canceled !");
                TwitterShareUtil.photoListener = null;
            }
            if (TwitterShareUtil.linkListener != null) {
                TwitterShareUtil.linkListener.shareLinkCallback(42002, "Share by Twitter canceled !");
                TwitterShareUtil.linkListener = null;
            }
            Log.d(TwitterShareUtil.TAG, "Share cancel !");
        }
    }

}
