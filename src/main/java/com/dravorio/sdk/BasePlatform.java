/*
 * Supplies default behaviour for every account, payment, push, analytics and extension call that a
 * platform-specific subclass does not override, so a subclass must implement SDKInit and overrides
 * only the calls its platform supports. Most unsupported calls just log a warning and return, and
 * most query methods return null or false. Player, game info and extra device attributes live in
 * static fields, written through instance setters and read through static getters that fall back
 * to a new empty object. Every instance and any static caller therefore share one copy. Calls that
 * need an Activity use mActivity inherited from BaseAppLifecycle.
 */
package com.dravorio.sdk;

import android.view.KeyEvent;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.IChinaAccount;
import com.dravorio.sdk.account.IGlobalAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.base.IActivityLifecycle;
import com.dravorio.sdk.base.IGame;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.event.IEvent;
import com.dravorio.sdk.extend.HeadsetWrapper;
import com.dravorio.sdk.extend.IExtend;
import com.dravorio.sdk.extend.PermissionWrapper;
import com.dravorio.sdk.extend.ScreenChangeWrapper;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.payment.IGlobalPay;
import com.dravorio.sdk.payment.IPay;
import com.dravorio.sdk.push.IPush;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.webview.WebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform extends BaseAppLifecycle implements IGame, IChinaAccount, IGlobalAccount, IGlobalPay, IPay, IPush, IEvent, IExtend {
    /**
     * Channel and environment flags shared process-wide; they start false and change only through
     * the setters below.
     */
    private static boolean isFBCloudeGame = false;
    private static boolean isHuaWeiChannels = false;
    private static boolean isSamsungChannel = false;

    /**
     * Last values handed in by enterGame, setGameInfo and setExtendDeviceAttrs; they stay null
     * until then, which the static getters cover.
     */
    private static PZPlayer mPlayer;
    private static PZGameInfo mGameInfo;
    private static Map<String, Object> mExtendDeviceInfo;

    /**
     * The only abstract member: each platform subclass supplies its own start-up, taking the
     * listener the caller passes in.
     */
    public abstract void SDKInit(PZSDKListener listener);

    /**
     * Fixed version string of this base layer, separate from the app version that getAppVersion
     * reads.
     */
    public String getBaseLibraryVersion() {
        return "1.1.12";
    }

    public boolean isIsFBCloudeGame() {
        return isFBCloudeGame;
    }

    /**
     * Instance setter for a static flag, so setting it on any instance changes it for all
     * instances.
     */
    public void setIsFBCloudeGame(boolean isFBCloudeGame) {
        BasePlatform.isFBCloudeGame = isFBCloudeGame;
    }

    @Override
    public void login(String deviceId) {
        Logger.w("'login(String deviceId)' method not implement !");
    }

    @Override
    public void logout() {
        Logger.w("'logout()' method not implement !");
    }

    @Override
    public void exit() {
        Logger.w("'exit()' method not implement !");
    }

    @Override
    public void bindAccount(int socialType, boolean isExistToken) {
        Logger.w("'bindAccount(int socialType, boolean silent)' method not implement !");
    }

    @Override
    public void updateBind(int socialType) {
        Logger.w("'updateBind(int socialType)' method not implement !");
    }

    @Override
    public void unbindAccount(int socialType) {
        Logger.w("'unbindAccount(int socialType)' method not implement !");
    }

    @Override
    public void resetAccount() {
        Logger.w("'resetAccount()' method not implement !");
    }

    @Override
    public void resetAccount(String clientId) {
        Logger.w("'resetAccount(String clientId)' method not implement !");
    }

    @Override
    public void localizedProducts(List<String> productIds) {
        Logger.w("'localizedProducts(List<String> productIds)' method not implement !");
    }

    /**
     * These accessors are static, unlike the cloud-game ones, so they can be read before any
     * platform instance exists.
     */
    public static boolean isIsHuaWeiChannels() {
        return isHuaWeiChannels;
    }

    public static void setIsHuaWeiChannels(boolean isHuaWeiChannels) {
        BasePlatform.isHuaWeiChannels = isHuaWeiChannels;
    }

    public static boolean isIsSamsungChannel() {
        return isSamsungChannel;
    }

    public static void setIsSamsungChannel(boolean isSamsungChannel) {
        BasePlatform.isSamsungChannel = isSamsungChannel;
    }

    @Override
    public void enterGame(PZPlayer player) {
        // Stores the reference itself and replaces any earlier player; passing null makes
        // getPlayer fall back again.
        mPlayer = player;
    }

    public static PZPlayer getPlayer() {
        // Never returns null. When no player has been entered, each call builds a new empty
        // PZPlayer that is not stored, so edits to it are lost and two calls return different
        // objects.
        return mPlayer == null ? new PZPlayer() : mPlayer;
    }


    @Override
    public void setGameInfo(PZGameInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    public static PZGameInfo getGameInfo() {
        // Same fallback as getPlayer: a fresh PZGameInfo on each call until setGameInfo has stored
        // one.
        return mGameInfo == null ? new PZGameInfo() : mGameInfo;
    }


    @Override
    public void traceEvent(int type, String eventName, String parametersJson) {
        Logger.w("'traceEvent(int type, String eventName, String jsonString)' method not implement !");
    }

    @Override
    public void traceCompleteTutorial() {
        Logger.w("'traceCompleteTutorial()' method not implement !");
    }

    @Override
    public void setUserProperties(Map<String, Object> userProperties) {
        Logger.w("'setUserProperties(Map<String, Object> properties)' method not implement !");
    }

    @Override
    public void setExtendDeviceAttrs(Map<String, Object> extendDeviceAttrs) {
        // Keeps the caller's map itself and makes no copy, so later changes the caller makes to it
        // show through getExtendDeviceInfo.
        mExtendDeviceInfo = extendDeviceAttrs;
    }


    public static Map<String, Object> getExtendDeviceInfo() {
        // Falls back to a new empty HashMap on each call, so entries put into that fallback are
        // not kept.
        return mExtendDeviceInfo == null ? new HashMap<>() : mExtendDeviceInfo;
    }


    @Override
    public void setSessionTimeoutDuration(long duration) {
        Logger.w("'setSessionTimeoutDuration(long interval)' method not implement !");
    }

    @Override
    public void addMBIProperty(String key, String value) {
        // One of the few calls here with a working default: the property is handed straight to
        // PZAppData, which BaseApplication prepared through onApplicationCreate.
        PZAppData.addMBIProperty(key, value);
    }


    @Override
    public void historyOrders(int productType, OnHistoryOrdersListener onHistoryOrdersListener) {
        Logger.w("'historyOrders(int orderType, OnHistoryOrdersListener listener)' method not implement !");
    }

    @Override
    public void showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener listener) {
        Logger.w("'showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener webViewListener)' method not implement !");
        WebViewHelper.showWebView(mActivity, url, hiddenToolbar, backgroundColor, listener);
    }

    @Override
    public void showSurvey(String typeHash, JSONObject data, SurveyListener surveyListener) {
        Logger.w("'showSurvey(String collectorHash, JSONObject customVariables, SurveyListener listener)' method not implement !");
    }

    @Override
    public void storeReview() {
        // Passes the current activity to the shared store review helper.
        Utils.storeReview(mActivity);
    }

    @Override
    public void storeDetails() {
        Utils.storeReview(mActivity);
    }


    @Override
    public void showCommunity(int socialType) {
        Logger.w("'showCommunity(int socialType)' method not implement !");
    }

    @Override
    public void disconnect(int socialType) {
        Logger.w("'disconnect(int socialType)' method not implement !");
    }

    @Override
    public boolean isConnected(int socialType) {
        return false;
    }

    @Override
    public boolean isBound(int socialType) {
        return false;
    }

    @Override
    public void shareLink(@PZType.PZSocialType int socialType, String linkUrl, String quota, ShareLinkListener shareLinkListener) {
        Logger.w("'shareLink(@PZType.PZSocialType int socialType, String linkUrl, String quota, ShareLinkListener shareLinkListener)' method not implement !");
    }

    @Override
    public void sharePhoto(@PZType.PZShareType int shareType, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, SharePhotoListener sharePhotoListener) {
        Logger.w("'sharePhoto(@PZType.PZShareType int shareType, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, SharePhotoListener sharePhotoListener)' method not implement !");
    }

    @Override
    public void setAvatarSize(int width, int height) {
        Logger.w("'setAvatarSize(int width, int height)' method not implement !");
    }

    @Override
    public void friends(@PZType.PZSocialType int socialType, FriendListener friendListener) {
        Logger.w("'friends(int socialType, FriendListener listener)' method not implement !");
    }

    @Override
    public void invite(String title, String message, GameRequestListener requestListener) {
        Logger.w("'invite(String title, String message, GameRequestListener gameRequestListener)' method not implement !");
    }

    @Override
    public void request(String title, String message, String data, List<String> to, int filters, GameRequestListener requestListener) {
        Logger.w("'request(String title, String message, String data, List<String> recipients, int filterType, GameRequestListener gameRequestListener)' method not implement !");
    }

    @Override
    public boolean isPackageInstalled(int type) {
        String pkgName = "";
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                pkgName = "com.facebook.katana";
                break;
            case PZType.TYPE_VK:
                pkgName = "com.vkontakte.android";
                break;
            case PZType.TYPE_TWITTER:
                pkgName = "com.twitter.android";
                break;
            case PZType.TYPE_INSTAGRAM:
                pkgName = "com.instagram.android";
                break;
            case PZType.TYPE_YOUTUBE:
                pkgName = "com.google.android.youtube";
                break;
            case PZType.TYPE_LINE:
                pkgName = "jp.naver.line.android";
                break;
        }
        return Utils.isPackageInstalled(mActivity, pkgName);
    }


    @Override
    public String getAppVersion() {
        // Reads the version name through the current activity, not through the Application.
        return Utils.getAppVersionName(mActivity);
    }

    @Override
    public void setCrashUserId(String userId) {
        Logger.w("'setCrashUserId(String userId)' method not implement !");
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> keyValues) {
        Logger.w("'setCrashCustomKey(Map<String, Object> keys)' method not implement !");
    }

    @Override
    public void recordException(String exception, String subject, String message) {
        Logger.w("'recordException(String name, String reason, String stackTrace)' method not implement !");
    }

    @Override
    public boolean notificationEnabled() {
        // The notification calls delegate to PZNotification with the current activity;
        // BaseApplication.onCreate starts its local notification service.
        return PZNotification.isNotificationEnabled(mActivity);
    }

    @Override
    public void openNotificationSetting(NotificationPermissionListener notificationPermissionListener) {
        PZNotification.openNotificationSetting(mActivity, notificationPermissionListener);
    }

    @Override
    public String getPushDeviceTokenMessage() {
        // By default no push token is available; push-capable subclasses override this.
        return null;
    }

    @Override
    public void displayLocalNotification(String title, String subTitle, String message, String ticket, String sound, int triggerInterval) {
        PZNotification.displayLocalNotification(mActivity, title, subTitle, message, ticket, sound, triggerInterval, false);
    }

    @Override
    public void displayLocalCustomNotification(String title, String message, String ticket, String sound, int triggerInterval) {
        PZNotification.displayLocalCustomNotification(mActivity, title, message, ticket, sound, triggerInterval);
    }

    @Override
    public void clearAllNotifications() {
        PZNotification.clearAllNotifications(mActivity);
    }

    @Override
    public void cancelAllNotifications() {
        PZNotification.cancelAllNotifications(mActivity);
    }

    @Override
    public void setHeadsetConnectListener(HeadsetConnectListener headsetConnectListener) {
        // Headset and screen listeners go to the static wrappers that BaseApplication.onCreate
        // initialised; this class keeps no copy of them.
        HeadsetWrapper.setHeadsetConnectListener(headsetConnectListener);
    }

    @Override
    public void setScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
        ScreenChangeWrapper.setScreenChangeListener(onScreenChangeListener);
    }

    @Override
    public void requestPermission(int permission, PermissionResultListener permissionResultListener) {
        // Both permission calls hand mActivity to the wrapper along with the permission code, so
        // they need an activity to be recorded.
        PermissionWrapper.requestPermission(mActivity, permission, permissionResultListener);
    }

    @Override
    public void hasPermission(int permission, PermissionGrantedListener permissionGrantedListener) {
        PermissionWrapper.hasPermission(mActivity, permission, permissionGrantedListener);
    }

    public void setRUMHandleEvent(RUMHandleEvent rumHandleEvent) {

    }

    @Override
    public String getMBIProperties() {
        return null;
    }

    @Override
    public Map<String, Object> getBIAttrs() {
        return null;
    }

    @Override
    public String getMBIBasics() {
        return null;
    }

    @Override
    public String getAPFBaseAttrs() {
        return null;
    }

    @Override
    public String getAdjustAttribution() {
        return null;
    }

    @Override
    public String getConfigAttrs() {
        return null;
    }

    @Override
    public String getKPIAttrs() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return null;
    }

    @Override
    public String getCurrentClientId() {
        return null;
    }

    @Override
    public String getCurrentUserId() {
        return null;
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return null;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and routed to exit(). By default exit only logs, so a
        // subclass must override it for Back to have an effect, and the registered activity
        // lifecycles never see this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        // Any other key is offered to each registered lifecycle in order. The first one returning
        // true stops the loop and marks the event handled.
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            if (lifecycle.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }
}
