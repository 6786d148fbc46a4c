/*
 * Acts as the single entry point a game calls for account, payment, analytics, push, notification,
 * survey, sharing and social features, and forwards each call to the matching helper singleton.
 * SDKInit must run first, with the inherited mActivity already set: it builds the config from
 * PZChannelConfig, sets the channel flags, initializes the account module and one store helper,
 * then runs initialize() either at once or after the advertising id is fetched, ending with
 * onSDKInitFinish. The channel flags, mConfig and mSDKListener are kept on the one instance and
 * read by later calls. Store calls test the flags in a fixed order: cloud-game channel, then
 * "huawei", then "samsung", else Google Play.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.Listener.FacebookNotificationListener;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.AccountConfig;
import com.dravorio.sdk.account.AccountListener;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.event.PZMold;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.PZFcmPush;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.facebook.PZFacebookIapHelper;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.huawei.PZHuaweiIapHelper;
import com.dravorio.sdk.payment.samsung.PZSamsungIabHelper;
import com.dravorio.sdk.survey.PZSurveyWrapper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.FanPage;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZEnv;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ShareUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lazily created instance, returned by getInstance(); mActivity and the channel flag accessors
 * come from BasePlatform.
 */
public class PZPlatform extends BasePlatform {
    /**
     * Replaced by a fresh object on every SDKInit. enterGame later writes the callback id into it.
     */
    private PZConfig mConfig;
    /**
     * Set by SDKInit and read without a null check in initialize() and the device-finger
     * callbacks, so those paths need SDKInit to have run; exit() checks for null.
     */
    private PZSDKListener mSDKListener;

    /**
     * Private so that the holder class is the only place an instance is made.
     */
    private PZPlatform() {
    }

    /**
     * The holder class is loaded on the first call here, and JVM class initialization runs once,
     * so every caller gets the same object.
     */
    public static PZPlatform getInstance() {
        return PZPlatformHolder.INSTANCE;
    }

    /**
     * Get Activity
     */
    public Activity getActivity() {
        return this.mActivity;
    }

    /**
     * Get PZConfig
     */
    public PZConfig getConfig() {
        // A config made here before SDKInit has no game id or secret, and anything set on it is
        // lost when SDKInit replaces mConfig.
        if (mConfig == null) {
            mConfig = new PZConfig();
        }
        return mConfig;
    }

    /**
     * SDK Init
     */
    @Override
    public void SDKInit(final PZSDKListener listener) {
        // Each field is copied from PZChannelConfig, so calling SDKInit again rebuilds the config
        // and drops any callback id set by enterGame.
        mConfig = new PZConfig();
        mConfig.setDebug(PZChannelConfig.getInstance().isDebug());
        mConfig.setGameId(PZChannelConfig.getInstance().getGameId());
        mConfig.setGameSecret(PZChannelConfig.getInstance().getGameSecret());
        mConfig.setOfflineEnable(PZChannelConfig.getInstance().isOfflineEnable());
        this.mSDKListener = listener;
        try {
            // The flag is true when the channel name contains "facebook" anywhere:
            // "facebook_cloud" gives true, "googleplay" gives -1 and false. Any Throwable from the
            // check or from the cloud login init is printed, and init goes on.
            setIsFBCloudeGame(TextUtils.indexOf(PZChannelConfig.getInstance().getChannel(), "facebook") == -1 ? false : true);
            if (isIsFBCloudeGame()) {
                CloudGameLoginHandler.init(mActivity, 10000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Same substring rule for "huawei". The three flags are set independently, so a name
            // containing two keywords is settled later by the test order.
            setIsHuaWeiChannels(TextUtils.indexOf(PZChannelConfig.getInstance().getChannel(), "huawei") == -1 ? false : true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            setIsSamsungChannel(TextUtils.indexOf(PZChannelConfig.getInstance().getChannel(), "samsung") == -1 ? false : true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.i("BaseLibrary Version: " + getBaseLibraryVersion());
        Logger.i("Puzzle SDK channel: " + PZChannelConfig.getInstance().getChannel());
        Logger.i("Puzzle SDK IsFBCloudeGame: " + isIsFBCloudeGame());
        Logger.i("Puzzle SDK IsHuaWeiChannels: " + isIsHuaWeiChannels());
        Logger.i("Puzzle SDK IsSamsungChannel: " + isIsSamsungChannel());
        Logger.i("Puzzle SDK Version >>>>>>" + getSDKVersion() + ", env=" + PZChannelConfig.getInstance().getEnv() +
                ", explain: 0-product, 1-sandbox, 2-develop");
        // The account module gets the game credentials, offline and debug settings and the friends
        // option, and is initialized before any store helper.
        AccountConfig config = new AccountConfig();
        config.setGameId(mConfig.getGameId());
        config.setGameSecret(mConfig.getGameSecret());
        config.setOfflineEnable(mConfig.isOfflineEnable());
        config.setDebug(mConfig.isDebug());
        config.setNeedFriends(PZChannelConfig.getInstance().isFriendsEnable());
        PZAccount.getInstance().init(mActivity, config, mSDKListener);
        // At most one store helper is initialized. The Huawei and Samsung branches do nothing when
        // their plugin is unsupported and do not fall back to Google Play.
        if (isIsFBCloudeGame()) {
            PZFacebookIapHelper.getInstance().initFBIap(mActivity, mSDKListener);
        } else if (isIsHuaWeiChannels()) {
            if (Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
                PZMonitor.channel = "huawei";
                // Clears the push helper's isGcm flag before initialize() runs the Huawei push
                // init.
                PZFcmPush.getInstance().isGcm = false;
                PZHuaweiIapHelper.getInstance().initHWIap(mActivity, mSDKListener);
            }
        } else if (isIsSamsungChannel()) {
            if (Utils.isSupported(PZType.PZPlugin.PZ_SAMSUNG)) {
                PZMonitor.channel = "samsung";
                PZSamsungIabHelper.getInstance().initSamsung(mActivity, mSDKListener);
            }
        } else {
            PZGooglePlayIAP.getInstance().initGooglePlay(mActivity, mConfig.isDebug(), mSDKListener);
        }
        // When no advertising id is cached yet, initialize() runs from the fetch callback, so
        // onSDKInitFinish arrives later; when one is cached, initialize() runs before SDKInit
        // returns. The callback's string argument is not used.
        if (TextUtils.isEmpty(PZDevice.getGooglePlayAdId(mActivity))) {
            PZDevice.initializeGooglePlayAdId(mActivity, s -> {
                initialize();
            });
        } else {
            initialize();
        }

    }

    /**
     * Second init phase, reached only from SDKInit. It wires listeners and push, shows the
     * environment toast and reports success through mSDKListener.
     */
    private void initialize() {
        // getIdentifier returns 0 when the app has no string resource named google_app_id, so FCM
        // is set up only when that resource exists.
        if (mActivity.getResources().getIdentifier("google_app_id", "string", mActivity.getPackageName()) != 0) {
            // FCM default
            PZFcmPush.getInstance().init(mActivity, mSDKListener);
        }
        // On a supported Huawei channel a second push init runs with false. It can run in addition
        // to the FCM init above when google_app_id also exists.
        if (isIsHuaWeiChannels() && Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
            PZFcmPush.getInstance().init(mActivity, mSDKListener, false);
        }
        // Notification taps, deep links and push all report to the same listener passed to
        // SDKInit.
        PZNotificationWrapper.getInstance().setNotificationListener(mSDKListener);
        PZDeepLinkWrapper.setDeepLinkListener(mSDKListener);
        PZSurveyWrapper.getInstance().initialize();
        Object toastDisabledValue = PZUtils.getMetaData(mActivity, "sandbox.toast.disabled");
        // A missing meta-data entry counts as false. The cast needs the value to be stored as a
        // boolean.
        boolean sandboxToastDisabled = toastDisabledValue != null ? (boolean) toastDisabledValue : false;
        // The toast appears in every non-production environment unless turned off by meta-data,
        // and its text says "sandbox" for each of them.
        if (PZChannelConfig.getInstance().getEnv() != PZEnv.PRODUCTION
                && !sandboxToastDisabled) {
            // Posted to the UI thread because initialize() may run inside the advertising-id
            // callback, and a Toast must be shown on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "The app run %s environment !", "sandbox"), Toast.LENGTH_LONG).show();
                }
            });

        }
        // The launch is traced before success is reported, so it is recorded before the game
        // reacts to init finishing.
        Analyze.traceLaunch(mActivity);
        // Code 0 is the only result this method sends, and it is sent last.
        mSDKListener.onSDKInitFinish(0, "SDK Init successful.");
    }

    /**
     * Device fingerprinting
     */
    public void initDeviceFinger(String jsonString) {
        // An empty argument falls back to the device-finger data in the channel config. If both
        // are empty the method logs and returns without calling any listener. Any Throwable is
        // logged and swallowed.
        try {
            if (TextUtils.isEmpty(jsonString)) {
                // The ternary turns an empty config string into null, so the single null check
                // below covers both a missing argument and missing config.
                jsonString = !TextUtils.isEmpty(PZChannelConfig.getInstance().getDeviceFingerConfigData())
                        ? PZChannelConfig.getInstance().getDeviceFingerConfigData() : null;
            }
            if (jsonString == null) {
                Logger.e("PZPlatform: initDeviceFinger fail jsonConfig is null ");
                return;
            }
            Logger.e("PZPlatform: initDeviceFinger jsonConfig== " + jsonString);
            // Both the id and the token are forwarded to mSDKListener unchanged, so the game
            // receives them through the listener it passed to SDKInit.
            PZAppData.initDeviceFinger(jsonString, new DeviceFingerListener() {
                @Override
                public void onGetDeviceFingerIdSuccess(String id) {
                    Logger.e("PZPlatform: initDeviceFinger onGetDeviceFingerIdSuccess：" + id);
                    mSDKListener.onGetDeviceFingerIdSuccess(id);
                }

                @Override
                public void onGetDeviceFingerTokenSuccess(String s) {
                    Logger.e("PZPlatform: initDeviceFinger onGetDeviceFingerTokenSuccess：" + s);
                    mSDKListener.onGetDeviceFingerTokenSuccess(s);
                }
            });
        } catch (Throwable e) {
            Logger.e("PZPlatform: initDeviceFinger fail error :" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBound(int socialType) {
        return PZAccount.getInstance().isBound(socialType);
    }

    /**
     * The account methods below pass the stored mActivity to PZAccount along with the caller's
     * arguments and add no logic of their own.
     */
    @Override
    public void login(int type, AccountListener accountListener) {
        PZAccount.getInstance().login(mActivity, type, accountListener);
    }

    @Override
    public void login(String deviceId) {
        PZAccount.getInstance().login(mActivity, deviceId);
    }

    /**
     * Reset player's offline info
     */
    @Override
    public void resetAccount() {
        PZAccount.getInstance().resetAccount(mActivity);
    }

    @Override
    public void switchAccount(int type, boolean isExistToken) {
        PZAccount.getInstance().switchAccount(mActivity, type, isExistToken);
    }

    @Override
    public void bindAccount(int type, boolean isExistToken) {
        PZAccount.getInstance().bindAccount(mActivity, type, isExistToken);
    }

    @Override
    public void updateBind(int type) {
        PZAccount.getInstance().updateBind(mActivity, type);
    }

    @Override
    public void resetAccount(String clientId) {
        PZAccount.getInstance().resetAccount(mActivity, clientId);
    }

    @Deprecated
    @Override
    public void unbindAccount(int type) {
        PZAccount.getInstance().unbindAccount(mActivity, type);
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return PZAccount.getInstance().getOfflineUser(mActivity);
    }

    /**
     * Get now user information
     */
    @Override
    public PZUserInfo getCurrentUserInfo() {
        return PZAccount.getInstance().getCurrentUserInfo();
    }

    /**
     * The base class is updated first, then PZAppData, then the callback id, then the active store
     * helper.
     */
    @Override
    public void enterGame(PZPlayer player) {
        super.enterGame(player);
        PZAppData.setPlayer(player);
        // mConfig is null only if neither SDKInit nor getConfig has run, and then the callback id
        // step is skipped.
        if (mConfig != null) {
            // A player with server id "s12" sets the callback id to "s12". A null player or an
            // empty server id uses the channel config's callback id.
            if (player != null && !TextUtils.isEmpty(player.getServerId())) {
                mConfig.setCallbackId(player.getServerId());
            } else {
                mConfig.setCallbackId(PZChannelConfig.getInstance().getCallbackId());
            }
        }
        // Same store order as SDKInit. Anything thrown by a store helper is discarded, so
        // enterGame always returns normally after this point.
        try {
            if (isIsFBCloudeGame()) {
                PZFacebookIapHelper.getInstance().enterGame();
            } else if (isIsHuaWeiChannels()) {
                if (Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
                    PZHuaweiIapHelper.getInstance().enterGame();
                }
            } else if (isIsSamsungChannel()) {
                if (Utils.isSupported(PZType.PZPlugin.PZ_SAMSUNG)) {
                    PZSamsungIabHelper.getInstance().enterGame();
                }
            } else {
                PZGooglePlayIAP.getInstance().enterGame();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * @param title              Notification title
     * @param content            Notification content
     */
    @Override
    public void displayLocalRepeatNotification(String title, String content, String tickerText, String soundFileName, int delayInSeconds, long repeatDelaySeconds) {
        PZNotification.displayLocalRepeatNotification(mActivity, title, content, tickerText, soundFileName, delayInSeconds, repeatDelaySeconds);
    }

    @Override
    public void displayFacebookLocalNotification(String title, String body, String attachmentUrl, int interval, String payload, FacebookNotificationListener listener) {
        // A notification needs a title and a body.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            if (listener != null) {
                listener.onNotificationSendError(44003,"Params is not valid");
            }
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(()->{
            try {
                // With an attachment, the image is downloaded, saved as "temp3.png" and passed as
                // a content Uri. If saving returns null the code falls through to the send without
                // an image below.
                if (!TextUtils.isEmpty(attachmentUrl)) {
                    Bitmap bitmap = PZUtils.downloadBitmap(attachmentUrl, 5);
                    try {
                        File localFile = PZUtils.saveFile(mActivity, bitmap, "temp3.png");
                        if (localFile != null) {
                            try {
                                PZFacebookHelper.getInstance().displayFBLocalNotification(title, body, PZUtils.getImageContentUri(getActivity(), localFile), interval, payload == null ? "" : payload, listener);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onNotificationSendError(9999, e.getMessage());
                                }
                            }
                            // Returns after the attempt with an image so the send without an image
                            // below does not also run.
                            return;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        if (listener != null) {
                            listener.onNotificationSendError(9999, e1.getMessage());
                        }
                        return;
                    }
                }
                // Reached when there is no attachment or the saved file was null. A null payload
                // is sent as an empty string.
                try {
                    PZFacebookHelper.getInstance().displayFBLocalNotification(title, body, null, interval, payload == null ? "" : payload, listener);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onNotificationSendError(9999, e.getMessage());
                    }
                }
            } catch (Throwable throwable) {
                if (listener != null) {
                    listener.onNotificationSendError(9999, throwable.getMessage());
                }
            }
        });

    }

    /**
     * Get Products information
     */
    @Override
    public void localizedProducts(List<String> skuList) {
        // Store order matches pay, but the Huawei and Samsung helpers are called without a plugin
        // support check. Any Throwable is only logged, so the caller gets no error.
        try {
            if (isIsFBCloudeGame()) {
                PZFacebookIapHelper.getInstance().localizedProducts(skuList);
            } else if (isIsHuaWeiChannels()) {
                PZHuaweiIapHelper.getInstance().localizedProducts(skuList);
            } else if (isIsSamsungChannel()) {
                PZSamsungIabHelper.getInstance().localizedProducts(skuList);
            } else {
                PZGooglePlayIAP.getInstance().localizedProducts(skuList);
            }
        } catch (Throwable throwable) {
            Logger.e("localizedProducts fail:" + throwable.getMessage());
        }
    }

    @Override
    public void pay(Activity activity, PZProduct product) {
        // The payment start is traced before routing, so it is recorded even when an unsupported
        // Huawei or Samsung plugin makes the branch do nothing.
        try {
            //Statistics
            Analyze.tracePaymentStart(activity, product);
            if (isIsFBCloudeGame()) {
                PZFacebookIapHelper.getInstance().pay(activity, product);
            } else if (isIsHuaWeiChannels()) {
                if (Utils.isSupported(PZType.PZPlugin.PZ_HUAWEI)) {
                    PZHuaweiIapHelper.getInstance().pay(activity, product);
                }
            } else if (isIsSamsungChannel()) {
                if (Utils.isSupported(PZType.PZPlugin.PZ_SAMSUNG)) {
                    PZSamsungIabHelper.getInstance().pay(activity, product);
                }
            } else {
                PZGooglePlayIAP.getInstance().pay(activity, product);
            }
        } catch (Throwable throwable) {
            Logger.e("pay fail:" + throwable.getMessage());
        }
    }

    /**
     * Get History Orders
     */
    @Override
    public void historyOrders(int productType, OnHistoryOrdersListener ordersListener) {
        PZAccount.getInstance().historyOrders(mActivity, productType, ordersListener);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Only the Google Play helper is disposed, whichever channel was selected in SDKInit.
        PZGooglePlayIAP.getInstance().dispose();
    }

    /**
     * game info
     */
    @Override
    public void setGameInfo(PZGameInfo gameInfo) {
        // Both the base class and PZAppData keep the game info.
        super.setGameInfo(gameInfo);
        PZAppData.setGameInfo(gameInfo);
    }

    @Override
    public String getSDKVersion() {
        return PZAccount.getInstance().getSdkVersion();
    }

    /**
     * Rating form
     */
    @Override
    public void storeReview() {
        Utils.storeReview(mActivity);
    }

    /**
     * Open the store link. It can be used for detailed information about the application.
     */
    @Override
    public void storeDetails() {
        Utils.storeReview(mActivity);
    }

    /**
     * WebView
     */
    @Override
    public void showWebView(String url, boolean hiddenToolbar, String toolbarBGColor, WebViewListener webViewListener) {
        PZWebViewHelper.showWebView(mActivity, url, hiddenToolbar, toolbarBGColor, webViewListener);
    }

    @Override
    public void showSurvey(String collectorHash, JSONObject customVariables, SurveyListener surveyListener) {
        PZSurveyWrapper.getInstance().showSurvey(mActivity, collectorHash, customVariables, surveyListener);
    }

    /**
     * The Adjust attribution
     */
    @Override
    public String getAdjustAttribution() {
        // Returns an empty string instead of calling the Adjust helper when that plugin is
        // unsupported.
        return Utils.isSupported(PZType.PZPlugin.PZ_ADJUST) ? PZAdjustHelper.getAdjustAttribution() : "";
    }

    /**
     * Get session statistics
     */
    @Override
    public Map<String, Object> getBIAttrs() {
        // KPI attributes go in first and RUM attributes second, so when both have the same key the
        // RUM value is kept.
        Map<String, Object> map = new HashMap<>();
        //KPI 参数
        map.putAll(PZAppData.getKPIAttrs());
        //RUM 参数
        map.putAll(PZAppData.getRUMAttrs());
        return map;
    }

    /**
     * @param eventType 1: Facebook, 2: Firebase, 3: Adjust, 6: MBI, 7: AppsFlyer
     */
    @Override
    public void traceEvent(int eventType, String eventKey, String eventValue) {
        // eventValue is a JSON string, turned into a Bundle or a Map for the target it is sent to.
        // An unknown eventType does nothing.
        switch (eventType) {
            case PZMold.FB: {
                // Facebook events are dropped without notice when the channel config has no
                // Facebook app id.
                if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
                    PZFacebookHelper.getInstance().traceEvent(eventKey, Convert.json2Bundle(eventValue));
                }
            }
            break;
            case PZMold.FIR: {
                PZFirebaseHelper.getInstance(mActivity).traceEvent(eventKey, Convert.json2Bundle(eventValue));
            }
            break;
            case PZMold.ADJ: {
                // Returning here has the same effect as break, because nothing runs after the
                // switch.
                if (!Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
                    return;
                }
                PZAdjustHelper.traceEvent(eventKey, getCurrentUserInfo(), Convert.json2Map(eventValue));
            }
            break;
            case PZMold.MBI: {
                if (!Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
                    return;
                }
                try {
                    // An empty value is tracked with null properties. A value that is not a JSON
                    // object, such as "abc", fails to parse, is logged, and the event is not
                    // tracked.
                    if (!TextUtils.isEmpty(eventValue)) {
                        PZAnalyticsSDK.track(eventKey, new JSONObject(eventValue));
                    } else {
                        PZAnalyticsSDK.track(eventKey, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("PZPlatform:", "eventName:" + eventKey + "\n invalid params:" + eventValue + "\n not a JSON");
                }
            }
            break;
            case PZMold.APF: {
                if (!Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
                    return;
                }
                // After this call control falls into the empty default, which does nothing.
                PZAppsflyerHelper.traceEvent(eventKey, Convert.json2Map(eventValue));
            }
            default:
        }
    }

    @Override
    public void traceCompleteTutorial() {
        Analyze.traceCompleteTutorial(mActivity);
    }

    /**
     * @param userProperties Firebase user properties
     */
    @Override
    public void setUserProperties(Map<String, Object> userProperties) {
        PZFirebaseHelper.getInstance(mActivity).setUserProperties(userProperties);
    }


    /**
     * @param second Log in firebase event timeout
     */
    @Override
    public void setSessionTimeoutDuration(long second) {
        PZFirebaseHelper.getInstance(mActivity).setSessionTimeoutDuration(second);
    }

    /**
     * Gets the MBI global attribute
     *
     * @return the json mbi
     */
    @Override
    public String getMBIProperties() {
        // Each value is written with toString(), so a map holding level=3 gives {"level":"3"}.
        JSONObject json = new JSONObject();
        Map<String, Object> map = PZAnalyticsSDK.getMBIAttrs();
        for (Map.Entry<String, Object> item : map.entrySet()) {
            try {
                json.put(item.getKey(), item.getValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Gets the basic attributes of the MBI
     *
     * @return the json mbi
     */
    @Override
    public String getMBIBasics() {
        JSONObject json = new JSONObject();
        try {
            // When MBI is unsupported the session and launch ids are written as empty strings, so
            // the keys are always present.
            if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
                json.put("session_id", PZAnalyticsSDK.getMBISessionId());
                json.put("launch_id", PZAnalyticsSDK.getMBILaunchId());
            } else {
                json.put("session_id", "");
                json.put("launch_id", "");
            }
            json.put("user_id", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            json.put("data_version", "3.0");
            // app_id is the MBI tag cut at its last ".client.bi". For example, "game1.client.bi"
            // gives "game1"; a tag without it is given whole.
            String tag = PZChannelConfig.getInstance().getTag_MBI();
            json.put("app_id", tag != null && tag.contains(".client.bi") ? tag.substring(0, tag.lastIndexOf(".client.bi")) : tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Obtain the assisbase attribute of appfly
     *
     * @return the json appfly
     */
    @Override
    public String getAPFBaseAttrs() {
        // Values are written as strings, as in getMBIProperties. If reading the AppsFlyer
        // attributes throws anything, the error is logged and "{}" is returned.
        JSONObject json = new JSONObject();
        try {
            Map<String, Object> map = PZAppsflyerHelper.getAPFBaseAttrs();
            for (Map.Entry<String, Object> item : map.entrySet()) {
                try {
                    json.put(item.getKey(), item.getValue().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            Logger.e("PZPlatform:", "getAPFBaseAttrs: Appsflyer not import!");
        }
        return json.toString();
    }

    //Push
    @Override
    public String getPushDeviceTokenMessage() {
        return PZFcmPush.getInstance().getPushDeviceTokenMessage();
    }

    //开启社区
    @Override
    public void showCommunity(int type) {
        // Each type opens its fan page with the path or id from the channel config. Types not
        // listed do nothing.
        switch (type) {
            case PZType.TYPE_TWITTER:
                FanPage.openTwitterFanPage(mActivity, PZChannelConfig.getInstance().getTwitterFansPagePath());
                break;
            case PZType.TYPE_FACEBOOK:
                FanPage.openFBFanPage(mActivity, PZChannelConfig.getInstance().getFacebookPageId(), PZChannelConfig.getInstance().getFacebookPagePath());
                break;
            case PZType.TYPE_INSTAGRAM:
                FanPage.openInsFanPage(mActivity, PZChannelConfig.getInstance().getInsPagePath());
                break;
            case PZType.TYPE_VK:
                FanPage.openVKFanPage(mActivity, PZChannelConfig.getInstance().getVkPagePath());
                break;
            case PZType.TYPE_YOUTUBE:
                FanPage.openYouTubeFanPage(mActivity, PZChannelConfig.getInstance().getYoutubePageChannelId());
                break;
        }
    }

    /**
     * Marketing functions：
     */

    //whether to login
    @Override
    public boolean isConnected(int socialType) {
        // Here Utils.isSupported is passed the social type itself. An unsupported type returns
        // false without asking its helper, and a supported type not listed below also gives false.
        if (!Utils.isSupported(socialType)) {
            return false;
        }
        boolean connected = false;
        switch (socialType) {
            case PZType.TYPE_FACEBOOK:
                connected = PZFacebookHelper.getInstance().isConnected();
                break;
            case PZType.TYPE_TWITTER:
                connected = PZTwitterHelper.getInstance().isConnected();
                break;
            case PZType.TYPE_VK:
                connected = PZVKHelper.getInstance().isConnected(getActivity());
                break;
            case PZType.TYPE_GOOGLE:
                connected = PZGoogleHelper.getInstance().isConnected(getActivity());
                break;
            case PZType.TYPE_HUAWEI:
                connected = PZHuaweiHelper.getInstance().isConnected();
                break;
        }
        return connected;
    }

    //logout
    @Override
    public void disconnect(int socialType) {
        // Unsupported or unlisted types return without doing anything.
        if (!Utils.isSupported(socialType)) {
            return;
        }
        switch (socialType) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().logout();
                break;
            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().logout();
                break;
            case PZType.TYPE_VK:
                PZVKHelper.getInstance().logout();
                break;
            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().logout(getActivity());
                break;
            case PZType.TYPE_HUAWEI:
                PZHuaweiHelper.getInstance().logout();
                break;
        }
    }

    //分享链接 - 代码中使用的分享
    @Override
    public void shareLink(int socialType, String link, String description, ShareLinkListener shareLinkListener) {
        // Types not handled below get no callback. A success callback here means an intent was
        // started, not that the user finished sharing.
        switch (socialType) {
            case PZType.TYPE_TWITTER:
                if (!Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
                    if (shareLinkListener != null) {
                        shareLinkListener.shareLinkCallback(41003, "Twitter is not support!");
                        Logger.i("Twitter is not support!");
                    }
                    return;
                }
                PZTwitterHelper.getInstance().shareLink(mActivity, description, link, shareLinkListener);
                break;
            case PZType.TYPE_VK:
                // VK needs its app installed. The share is a plain-text ACTION_SEND with only the
                // link, and success is reported right after the intent starts.
                if (!Utils.isPackageInstalled(getActivity(), "com.vkontakte.android")) {
                    if (shareLinkListener != null) {
                        shareLinkListener.shareLinkCallback(45002, "vk application is not installed");
                    }
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                getActivity().startActivity(intent);
                if (shareLinkListener != null) {
                    shareLinkListener.shareLinkCallback(0, "Share link by line success");
                }
                break;
            case PZType.TYPE_LINE:
                String packageName = "jp.naver.line.android";
                boolean installationSuccessful = Utils.isPackageInstalled(getActivity(), packageName);
                if (!installationSuccessful) {
                    if (shareLinkListener != null) {
                        shareLinkListener.shareLinkCallback(45001, "Line application is not installed");
                    }
                    return;
                }
                Uri uri = Uri.parse("line://msg/text/" + Uri.encode(description + "                                          " + link, " "));
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                if (shareLinkListener != null) {
                    shareLinkListener.shareLinkCallback(0, "Share link by line success");
                }
                break;
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().shareLink(mActivity, link, description, shareLinkListener);
                break;
        }
    }

    //分享照片 - 代码中使用的分享
    @Override
    public void sharePhoto(int socialType, byte[] photoAsBytes, int photoWidth, String photoLocalUrl, String caption, String description, SharePhotoListener sharePhotoListener) {
        // Photos go to ShareUtils or the Facebook helper depending on the type. Unlisted types do
        // nothing and never call the listener.
        switch (socialType) {
            case PZType.TYPE_TWITTER:
                ShareUtils.sharePhotoByTwitter(mActivity, photoAsBytes, photoLocalUrl, caption, description, sharePhotoListener);
                break;
            case PZType.TYPE_INSTAGRAM:
                ShareUtils.sharePhotoByInstagram(mActivity, photoAsBytes, photoLocalUrl, sharePhotoListener);
                break;
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().sharePhoto(mActivity, photoAsBytes, photoWidth, photoLocalUrl, caption, sharePhotoListener);
                break;
            case PZType.TYPE_LINE:
                ShareUtils.sharePhotoByLine(mActivity, photoAsBytes, photoLocalUrl, sharePhotoListener);
                break;
        }
    }

    //设置用户头像大小
    @Override
    public void setAvatarSize(int width, int height) {
        PZFacebookHelper.getInstance().setAvatarSize(width, height);
    }

    @Override
    public void friends(int socialType, FriendListener facebookFriendListener) {
        // The Facebook helper is used whatever socialType is passed. The cloud-game flag chooses
        // between the cloud friends lookup and the normal one.
        if (!isIsFBCloudeGame()) {
            PZFacebookHelper.getInstance().findFriends(mActivity, facebookFriendListener);
        } else {
            PZFacebookHelper.getInstance().findCloudFriends(mActivity, facebookFriendListener);
        }
    }

    //游戏邀请
    @Override
    public void invite(String title, String message, GameRequestListener gameRequestListener) {
        PZFacebookHelper.getInstance().gameInvite(mActivity, title, message, gameRequestListener);
    }

    //游戏请求
    @Override
    public void request(String title, String message, String data, List<String> recipients, int filterType, GameRequestListener gameRequestListener) {
        PZFacebookHelper.getInstance().gameRequest(mActivity, title, message, data, recipients, filterType, gameRequestListener);
    }

    @Override
    public String getKPIAttrs() {
        // Returns only the KPI part of getBIAttrs, serialized as JSON text.
        JSONObject json = new JSONObject(PZAppData.getKPIAttrs());
        return json.toString();
    }

    @Override
    public String getConfigAttrs() {
        return PZChannelConfig.getInstance().getConfigContent();
    }

    @Override
    public String getCurrentUserId() {
        return PZAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    @Override
    public String getCurrentClientId() {
        return PZAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    @Override
    public String getDeviceId() {
        // Uses the singleton's activity, which is the same mActivity the other methods use.
        return PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity());
    }

    @Override
    public String getChannelName() {
        return PZChannelConfig.getInstance().getChannel();
    }

    @Override
    public void setRUMHandleEvent(RUMHandleEvent handleEvent) {
        PZRUMHelper.getInstance().setRUMHandleEvent(handleEvent);
    }

    @Override
    public void setCrashUserId(String userId) {
        // The crash-reporting calls here and below all go to the Firebase helper, created with the
        // current activity.
        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).setCrashUserId(userId);
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> maps) {
        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).setCrashCustomKey(maps);
    }

    @Override
    public void recordException(String name, String reason, String stacktrace) {
        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).recordException(name, reason, stacktrace);
    }

    @Override
    public void exit() {
        // Only notifies the listener with code 0, and tears nothing down. Before SDKInit it does
        // nothing.
        if (mSDKListener != null) {
            mSDKListener.onExitFinish(0, "exit");
        }
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, which makes creation lazy.
     */
    private static final class PZPlatformHolder {
        private static PZPlatform INSTANCE = new PZPlatform();
    }
}
