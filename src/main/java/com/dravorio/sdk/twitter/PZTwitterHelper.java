/*
 * Routes app calls to the Twitter Kit. init configures the kit with the consumer key and secret,
 * and must succeed before the other calls use the kit. login and acquireUserInfo hand off to
 * TwitterLogin, and the share methods hand off to TwitterShareUtil. isConnected and logout act on
 * the kit's active session. The host passes activity results through onActivityResult, which hands
 * each one to both the share and login helpers so each can pick out its own request code.
 */
package com.dravorio.sdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.twitter.auth.TwitterLogin;
import com.dravorio.sdk.twitter.functions.TwitterShareUtil;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;

/**
 * @Description: twitter包装类
 */
public class PZTwitterHelper {


    private PZTwitterHelper() {

    }

    /**
     * Lazy singleton: the holder class is loaded, and the instance built, on the first call here.
     */
    public static PZTwitterHelper getInstance() {
        return TwitterClientHolder.INSTANCE;
    }

    /**
     * 推特初始化
     * 需要传入在twitter开发者后台申请的key
     *
     * @param context             上下文
     * @param consumerKey      消耗key
     * @param consumerSecret  消耗盐
     */
    public void init(Context context, String consumerKey, String consumerSecret) {
        // TextUtils.isEmpty treats null and "" alike; either missing credential logs a warning and
        // returns without initializing the kit.
        if (TextUtils.isEmpty(consumerKey)) {
            Log.w(TwitterShareUtil.TAG, "Please config twitterConsumerKey correctly");
            return;
        }
        if (TextUtils.isEmpty(consumerSecret)) {
            Log.w(TwitterShareUtil.TAG, "Please config twitterConsumerSecret correctly");
            return;
        }
        TwitterConfig twitterConfig =
                new TwitterConfig.Builder(context)
                        .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                        .build();
        Twitter.initialize(twitterConfig);
    }

    /**
     * 登录操作
     *
     * @param activity
     * @param listener
     */
    public void login(Activity activity, PZSocialAuthListener listener) {
        // The two entry points differ only in the flag: false reports success with no user object,
        // while true also fetches the account profile.
        choseLoginType(activity, false, listener);
    }

    /**
     * 获取用户信息
     *
     * @param activity
     * @param listener
     */
    public void acquireUserInfo(Activity activity, PZSocialAuthListener listener) {
        choseLoginType(activity, true, listener);
    }

    private void choseLoginType(Activity activity, boolean acquireUserInfo, PZSocialAuthListener listener) {
        TwitterLogin.getInstance().login(activity, acquireUserInfo, listener);
    }

    public boolean isConnected() {
        // Only checks that a session is stored; it does not verify the token with the server.
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    /**
     * 登出操作
     */
    public void logout() {
        // Clears the stored session, so the next login goes through authorization again instead of
        // reusing it.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }


    /**
     * 分享图片到twitter
     *
     * @param activity 上下文
     * @param imageUri uri 图片地址
     * @param content  内容
     * @param url      跳转链接
     */
    public void sharePhotoByTwitter(Activity activity, Uri imageUri, String content, String url, SharePhotoListener listener) {
        TwitterShareUtil.getInstance().shareByTwitter(activity, imageUri, content, url, listener);
    }

    /**
     * 分享对话到twitter
     *
     * @param activity  上下文
     * @param title     内容
     * @param linkUrl   跳转页
     * @param listener  分享对话回调
     */
    public void shareLink(Activity activity, String title, String linkUrl, ShareLinkListener listener) {
        TwitterShareUtil.getInstance().shareLink(activity, title, linkUrl, listener);
    }

    /**
     * 结果集回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers receive every result; the share helper acts only on
        // Constants.REQUEST_CODE_SHARE_BY_TWITTER and the login helper only on its auth client's
        // request code.
        TwitterShareUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private final static class TwitterClientHolder {
        private static final PZTwitterHelper INSTANCE = new PZTwitterHelper();
    }
}
