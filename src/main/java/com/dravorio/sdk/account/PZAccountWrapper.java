/*
 * Performs the account module's one-time setup and routes activity results to the social login
 * helpers. init registers this object for activity lifecycle callbacks, passes the config to
 * AccountProcess, initializes each available social helper and registers a network-change receiver
 * for AccountRequest. onActivityResult forwards each result to the same helpers, chosen by the
 * same tests. onDestroy reverses the registrations and clears PZAccount's initialized flag.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

public class PZAccountWrapper extends ActivityLifecycleAdapter {


    public void init(Context context, AccountConfig accountConfig) {
        // Registered first, so this instance receives onActivityResult and onDestroy from the
        // lifecycle dispatcher.
        BaseAppLifecycle.addActivityLifecycle(this);
        AccountProcess.getInstance().initialize(accountConfig);

        // Facebook is gated on a non-empty app id from the channel config, while the other helpers
        // are gated on Utils.isSupported.
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().init(context, accountConfig.isNeedFriends());
            PZFacebookHelper.getInstance().setAvatarSize(PZChannelConfig.getInstance().getAvatarWidth(), PZChannelConfig.getInstance().getAvatarHeight());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
            PZTwitterHelper.getInstance().init(context,
                    PZChannelConfig.getInstance().getTwitterConsumerKey(),
                    PZChannelConfig.getInstance().getTwitterConsumerSecret());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_GOOGLE)) {
            PZGoogleHelper.getInstance().init(context, PZChannelConfig.getInstance().getGoogleServerClientId());
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_VK)) {
            PZVKHelper.getInstance().init();
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
            PZHuaweiHelper.getInstance().init(context);
        }

        // The receiver is registered with the context passed to init and unregistered in onDestroy
        // with the destroyed activity.
        PZNetUtils.NetWorkChangeReceiver.registerReceiver(context, AccountRequest.mOnNetStateChangeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each test mirrors the one in init, so results reach only helpers that were set up there.
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
            PZTwitterHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (Utils.isSupported(PZType.PZPlugin.PZ_GOOGLE)) {
            PZGoogleHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if (Utils.isSupported(PZType.PZPlugin.PZ_VK)) {
            PZVKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if (Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
            PZHuaweiHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs for whichever activity is destroyed. Afterwards the receiver is unregistered and this
     * instance no longer forwards activity results; the next PZAccount.init, from the next host,
     * sets up a new one.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        PZNetUtils.NetWorkChangeReceiver.unRegisterReceiver(activity);
        BaseAppLifecycle.removeActivityLifecycle(this);
        PZAccount.getInstance().initialized = false;
    }
}
