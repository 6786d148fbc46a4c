/*
 * Concrete application that, after the shared set-up in BaseApplication, starts crash reporting,
 * deep links, app data, attribution and the in-house analytics from the channel configuration,
 * then hooks analytics into each activity's lifecycle. PZChannelConfig is initialised first
 * because every later step reads its keys from it. AppsFlyer is initialised before its ID is read
 * for analytics, and the analytics start may wait until the Google Play advertising ID has been
 * fetched.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.mbi.PZDataConfig;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;
import com.tencent.bugly.Bugly;

import java.util.Map;

public class PZApplication extends BaseApplication {

    @Override
    public void onCreate(Application application) {
        //初始化配置信息
        PZChannelConfig.getInstance().init(PZApplication.this);
        //初始化 bly
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getAppId_BLY()) && isBuglySupport()) {
            // Runs only when a non-empty app ID is configured and the Bugly class can be loaded,
            // so apps built without the library skip this step instead of failing.
            Bugly.init(PZApplication.this, PZChannelConfig.getInstance().getAppId_BLY(), false);
        }
        //初始化 deepLink
        PZDeepLinkWrapper.initialize();
        //初始化 app sdk信息
        PZAppData.initData(PZChannelConfig.getInstance().getGameId(), PZAccount.getInstance().getSdkVersion(), PZChannelConfig.getInstance().getChannel());
        //初始化 adjust
        initAdjust(PZApplication.this);
        //初始化 Appsflyer
        initAppsflyer(PZApplication.this);
        //初始化 PZ A组件
        if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
            // With the AppsFlyer plugin present, the ID comes from the helper that initAppsflyer
            // started above. Otherwise any value stored under appsflyer_id in the MBI attributes
            // is reused.
            if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
                PZAnalyticsSDK.setAppsFlyerUserID(PZAppsflyerHelper.getAppsFlyerId());
            } else {
                Map<String, Object> mbiAttrs = PZAnalyticsSDK.getMBIAttrs();
                if (mbiAttrs != null && mbiAttrs.containsKey("appsflyer_id")) {
                    PZAnalyticsSDK.setAppsFlyerUserID((String) mbiAttrs.get("appsflyer_id"));
                }
            }
            PZDataConfig pzDataConfig = new PZDataConfig(PZApplication.this, PZChannelConfig.getInstance().getGameId());
            pzDataConfig.setPz_channel(PZChannelConfig.getInstance().getChannel()); // set your business channel
            pzDataConfig.setPz_game_id(PZChannelConfig.getInstance().getGameId());
            pzDataConfig.setPz_key_MBI(PZChannelConfig.getInstance().getKey_MBI());
            pzDataConfig.setPz_tag_MBI(PZChannelConfig.getInstance().getTag_MBI()); // set your tag
            pzDataConfig.setPz_url_MBI(PZChannelConfig.getInstance().getUrl_MBI()); // set your url.
            // With no advertising ID yet, analytics starts inside the callback of
            // initializeGooglePlayAdId whether or not the fetch succeeded; otherwise it starts at
            // once. In both cases pzDataConfig is fully filled in before onCreate receives it.
            if (TextUtils.isEmpty(PZDevice.getGooglePlayAdId(PZApplication.this))) { // start PZAnalyticsSDK
                PZDevice.initializeGooglePlayAdId(PZApplication.this, isSuccess -> PZAnalyticsSDK.onCreate(pzDataConfig));
            } else {
                PZAnalyticsSDK.onCreate(pzDataConfig);
            }
        }
        //添加生命周期
        registerActivityLifecycleCallbacks(new PZActivityLifecycle());
    }

    /**
     * 是否引入了 bly 包
     */
    private boolean isBuglySupport() {
        try {
            // Loading the class by name detects whether the library is linked without referencing
            // Bugly directly.
            Class.forName("com.tencent.bugly.Bugly");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.d("Bugly is not found, Please integrate first!");
            return false;
        }
    }

    /**
     * 初始化 adjust
     */
    private void initAdjust(Application application) {
        // Adjust starts only when its plugin is reported as supported, using the app token from
        // the channel config.
        if (Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
            PZAdjustHelper.onAppCreate(application, PZChannelConfig.getInstance().getAppToken_ADJ(), false);
        }
    }

    /**
     * 初始化 Appsflyer
     */
    private void initAppsflyer(Application application) {
        if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
            PZAppsflyerHelper.onAppCreate(application, PZChannelConfig.getInstance().getAfDevKey());
        }
    }

    /**
     * Forwards the start, resume, pause and stop of each activity to PZAnalyticsSDK; the created,
     * save-state and destroyed events are ignored.
     */
    static class PZActivityLifecycle implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            PZAnalyticsSDK.onStart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            PZAnalyticsSDK.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            PZAnalyticsSDK.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            PZAnalyticsSDK.onStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
