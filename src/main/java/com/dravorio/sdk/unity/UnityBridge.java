/*
 * Takes calls from Unity scripts and turns them into PZPlatform calls. Most methods take JSON
 * strings, parse them into SDK objects, lists or maps, and pass them to the PZPlatform singleton.
 * Asynchronous results come back through listener fields declared in the UnityMessage base class,
 * such as mSDKListener, which both initNativeSDK and login(int) hand over. Parse errors are caught
 * and logged. Some methods (enterGame, pay, setGameInfo, sharePhoto, request) still call the
 * platform with default values, while others (setExtendDeviceAttrs, shareLink, invite,
 * displayLocalNotification) then make no call at all.
 */
package com.dravorio.sdk.unity;

import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.Constants;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.Constant;
import com.dravorio.sdk.unity.base.UnityMessage;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for interactive Unity, Unity interacts with native code here
 * 与 Unity 交互的类，Unity 与原生代码交互放在这里
 */

public class UnityBridge extends UnityMessage {

    private static final String TAG = "UnityBridge";

    /**
     * Permission code that Unity passes to hasGranted to ask about notification permission; it is
     * the only code handled there.
     */
    private static final int NOTIFICATION = 0;

    /**
     * 初始化SDK
     * @param jsonConfig  配置信息
     */
    public void initNativeSDK(String jsonConfig) {
        // This version string is the same literal that getUnityBridgeVersion returns, so the two
        // must be changed together.
        Log.d(TAG, "Call initNativeSDK. UnityBridge version: 2.0.24");

        // A null or malformed config string is caught here as a Throwable, so the static URLs keep
        // their old values and SDKInit still runs.
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);

            // The has() check means an absent key leaves the existing static URL alone, instead of
            // overwriting it with optString's empty default.
            if (jsonObject.has("passportUrl")) {
                Constants.accountConfigUrl = jsonObject.optString("passportUrl");
            }

            if (jsonObject.has("paymentUrl")) {
                Constant.paymentConfigUrl = jsonObject.optString("paymentUrl");
            }
        } catch (Throwable e) {
            Logger.e("'initNativeSDK()' config string is null !");
        }


        // Registers mSDKListener as the SDK's callback, and the listener for RUM events right
        // after it.
        PZPlatform.getInstance().SDKInit(mSDKListener);
        PZPlatform.getInstance().setRUMHandleEvent(rumHandleEvent);


    }


    /**
     * 设置扩展设备信息
     * @param devicesStr
     */
    public void setExtendDeviceAttrs(String devicesStr){
        try {
            JSONObject jsonObject = new JSONObject(devicesStr);

            Map<String, Object> map = new HashMap<>();
            // Copies each top-level key as-is with opt(), so nested objects and arrays reach the
            // platform as JSONObject or JSONArray values, not as maps or lists. On a parse error
            // the platform is never called.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                map.put(key, jsonObject.opt(key));
            }

            PZPlatform.getInstance().setExtendDeviceAttrs(map);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备指纹
     */
    public void initDeviceFinger(String jsonConfig) {
        Log.d(TAG, "Call initDeviceFinger. jsonConfig=" + jsonConfig);
        PZPlatform.getInstance().initDeviceFinger(jsonConfig);
    }


    /**
     * 登录
     *
     * @param type
     */
    public void login(int type) {
        Log.d(TAG, "Call login. type=" + type);
        // This overload passes mSDKListener for the result; the deviceId overload below starts a
        // guest login and passes no listener.
        PZPlatform.getInstance().login(type, mSDKListener);
    }

    /**
     * 游客登录
     * @param deviceId
     */
    public void login(String deviceId) {
        Log.d(TAG, "Call login. deviceId=" + deviceId);
        PZPlatform.getInstance().login(deviceId);
    }


    public void logout() {
        PZPlatform.getInstance().logout();
        Logger.w("'logout()' method not implement !");
    }


    public void exit() {
        PZPlatform.getInstance().exit();
        Logger.w("'exit()' method not implement !");
    }

    /**
     * 重置账号
     */
    public void resetAccount() {
        Log.d(TAG, "Call resetAccount.");
        PZPlatform.getInstance().resetAccount();
    }

    public void resetAccount(String deviceId){
        Log.d(TAG, "Call resetAccount.");
        PZPlatform.getInstance().resetAccount(deviceId);
    }

    /**
     * 切换账号
     * @param type 登录类型
     * @param silent 是否弹框
     */
    public void switchAccount(int type, boolean silent){
        Log.d(TAG, "Call switchAccount. type=" + type + ", silent=" + silent);
        PZPlatform.getInstance().switchAccount(type, silent);
    }

    /**
     * 绑定账号
     * @param socialType 社交平台
     * @param silent 是否弹框
     */
    public void bindAccount(int socialType, boolean silent){
        Log.d(TAG, "Call bindAccount. type=" + socialType + ", silent=" + silent);
        PZPlatform.getInstance().bindAccount(socialType, silent);
    }


    /**
     * 解绑账号
     * @param socialType 社交平台
     */
    public void unbindAccount(int socialType) {
        Log.d(TAG, "Call unbindAccount. type=" + socialType);
        PZPlatform.getInstance().unbindAccount(socialType);
    }

    /**
     * 判断是否绑定
     * @param socialType
     * @return
     */
    public boolean isBound(int socialType){
        Log.d(TAG, "Call isBound. isBound=" + PZPlatform.getInstance().isBound(socialType));
        return PZPlatform.getInstance().isBound(socialType);
    }

    public void updateBind(int type){
        Log.d(TAG, "Call updateBind. type=" + type);
        PZPlatform.getInstance().updateBind(type);
    }


    public String getOfflineUser() {
        // Turns the offline user into JSON text, because Unity receives only a string.
        return PZPlatform.getInstance().getOfflineUser().toJSON().toString();
    }

    public String getCurrentUserId() {
        return PZPlatform.getInstance().getCurrentUserId();
    }

    /**
     * 进入游戏
     *
     * @param userStr
     */
    public void enterGame(String userStr) {
        Log.d(TAG, "Call enterGame. player=" + userStr);
        // The player is built before parsing, so enterGame always runs. Missing keys become "" for
        // the string fields and 0 for createTime. For example, {"playerId":"7"} gives the id "7",
        // an empty name and level, and createTime 0. Level and vipLevel are passed as strings.
        PZPlayer player = new PZPlayer();
        try {
            JSONObject userJson = new JSONObject(userStr);
            player.setPlayerName(userJson.optString("playerName"));
            player.setPlayerId(userJson.optString("playerId"));
            player.setServerId(userJson.optString("serverId"));
            player.setLevel(userJson.optString("level"));
            player.setVipLevel(userJson.optString("vipLevel"));
            player.setCreateTime(userJson.optLong("createTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PZPlatform.getInstance().enterGame(player);
    }

    public void localizedProducts(String productIdsJson){
        Log.d(TAG, "localizedProducts=" + productIdsJson);
        // A null or empty string skips the platform call entirely. If parsing fails, the list
        // still goes through, holding the IDs read before the failure, or none.
        if(!TextUtils.isEmpty(productIdsJson)){
            List<String> productIds = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(productIdsJson);
                for (int i=0; i<jsonArray.length(); i++){
                    productIds.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PZPlatform.getInstance().localizedProducts(productIds);
        }
    }

    public void pay(String pzProduct) {
        Log.d(TAG, "pay=" + pzProduct);

        // The product is built before parsing, so pay runs even with bad JSON, using whatever
        // fields were set before the error.
        PZProduct product = new PZProduct();
        try {
            JSONObject object = new JSONObject(pzProduct);
            product.setProductId(object.optString("productId"));
            product.setTitle(object.optString("title"));
            product.setDescription(object.optString("description"));
            product.setCurrency(object.optString("currency"));
            product.setPrice(object.optString("price"));
            product.setPayload(object.optString("payload"));

            // amount is read as a string and converted with Float.parseFloat: "9.99" becomes
            // 9.99f. A missing amount leaves setAmount uncalled. A non-numeric amount throws, the
            // catch below swallows it, and the later fields keep their defaults.
            String amount = object.optString("amount");
            if (!TextUtils.isEmpty(amount)) {
                product.setAmount(Float.parseFloat(amount));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The activity comes from the platform, not from Unity, since this bridge holds no
        // activity of its own.
        PZPlatform.getInstance().pay(PZPlatform.getInstance().getActivity(), product);
    }


    /**
     * 查询内购商品的历史订单
     * @param orderType
     */
    public void historyOrders(int orderType){
        Log.d(TAG, "Call historyOrders. orderType=" + orderType);
        // The orders are delivered asynchronously to mHistoryOrdersListener, not returned.
        PZPlatform.getInstance().historyOrders(orderType, mHistoryOrdersListener);
    }

    public String getSDKVersion() {
        return PZPlatform.getInstance().getSDKVersion();
    }

    public void showWebView(String url, boolean hiddenToolbar, String backgroundColor) {
        Log.d(TAG, "Call showWebView method. url=" + url + "， hiddenToolbar=" + hiddenToolbar + ", backgroundColor=" + backgroundColor);
        PZPlatform.getInstance().showWebView(url, hiddenToolbar, backgroundColor, mWebViewListener);

    }

    public void showSurvey(String collectorHash, String userTraits) {
        Log.d(TAG, "Call showSurvey method. collectorHash=" + collectorHash + "， collectorHash=" + collectorHash);

        // A null, empty or malformed userTraits leaves this null, and showSurvey is still called
        // with null traits.
        JSONObject userTraitsJson = null;
        try {
            if (!TextUtils.isEmpty(userTraits)) {
                userTraitsJson = new JSONObject(userTraits);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PZPlatform.getInstance().showSurvey(collectorHash, userTraitsJson, mSurveyListener);

    }

    public void storeReview() {
        Log.d(TAG, "Call storeReview method.");
        PZPlatform.getInstance().storeReview();
    }

    public void storeDetails() {
        Log.d(TAG, "Call storeDetails method.");
        PZPlatform.getInstance().storeDetails();
    }


    public void setGameInfo(String gameInfoJson) {
        Log.d(TAG, "Call setGameInfo method. gameInfo=" + gameInfoJson);

        // The JSON key "language" fills the game language field. Missing keys give "", and a parse
        // failure still sends the empty info object.
        PZGameInfo gameInfo = new PZGameInfo();
        try {
            JSONObject object = new JSONObject(gameInfoJson);
            gameInfo.setGameVersion(object.optString("gameVersion"));
            gameInfo.setResVersion(object.optString("resVersion"));
            gameInfo.setGameLanguage(object.optString("language"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PZPlatform.getInstance().setGameInfo(gameInfo);
    }


    public String getMBIBasics() {
        return PZPlatform.getInstance().getMBIBasics();
    }

    public String getMBIProperties() {
        return PZPlatform.getInstance().getMBIProperties();
    }


    public void setMBIProperty(String key, String value) {
        // The key "appsflyer_id" also goes to the analytics SDK as its user ID, and is then stored
        // as an MBI property like any other key.
        if(TextUtils.equals("appsflyer_id", key)){
            PZAnalyticsSDK.setAppsFlyerUserID(value);
        }

        Log.e("pzsdk", key + "---setMBIProperty----" + value);

        PZPlatform.getInstance().addMBIProperty(key, value);
    }

    public String getAPFBaseAttrs(){
        return PZPlatform.getInstance().getAPFBaseAttrs();
    }

    public void traceEvent(int type, String event, String mapString) {
        PZPlatform.getInstance().traceEvent(type, event, mapString);
    }


    public String getBIAttrs(){
        // getBIAttrs returns a map, which is wrapped in a JSONObject only to turn it into JSON
        // text for Unity.
        return new JSONObject(PZPlatform.getInstance().getBIAttrs()).toString();
    }


    public String getADJAttribution(){
        return PZPlatform.getInstance().getAdjustAttribution();
    }


    public void traceCompleteTutorial(){
        PZPlatform.getInstance().traceCompleteTutorial();
    }

    /**
     * 设置属性
     *
     * @param properties
     */
    public void setUserProperties(String properties) {
        // The JSON object is turned into a map by Convert.json2Map. doReportUserGameInfoData below
        // goes to this same setter.
        PZPlatform.getInstance().setUserProperties(Convert.json2Map(properties));
    }

    /**
     * 上报用户信息
     *
     * @param userInfo
     */
    public void doReportUserGameInfoData(String userInfo) {
        PZPlatform.getInstance().setUserProperties(Convert.json2Map(userInfo));
    }

    public void setSessionTimeoutDuration(long interval) {
        PZPlatform.getInstance().setSessionTimeoutDuration(interval);
    }

    /***
     * 添加本地通知
     *
     * @param messageJson
     */
    public void displayLocalNotification(String messageJson) {
        Log.d(TAG, "Call displayLocalNotification. jsonString=" + messageJson);
        try {
            JSONObject messageObject = new JSONObject(messageJson);
            // A missing style reads as 0 through optInt. Only style 1 picks the custom
            // notification, which has no subtitle; every other value picks the standard one, which
            // includes "subtitle".
            int style = messageObject.optInt("style");
            if (style == 1) {
                // In the Facebook cloud-game case, both styles use the Facebook notification. It
                // takes no subtitle, and it takes delay before data, unlike the native calls.
                if (!PZPlatform.getInstance().isIsFBCloudeGame()) {
                    PZPlatform.getInstance().displayLocalCustomNotification(
                            messageObject.optString("title"),
                            messageObject.optString("message"),
                            messageObject.optString("data"),
                            messageObject.optString("audioName"),
                            messageObject.optInt("delay")
                    );
                } else {
                    PZPlatform.getInstance().displayFacebookLocalNotification(
                            messageObject.optString("title"),
                            messageObject.optString("message"),
                            messageObject.optString("audioName"),
                            messageObject.optInt("delay"),
                            messageObject.optString("data"),
                            facebookNotificationListener
                    );
                }
            } else {
                if (!PZPlatform.getInstance().isIsFBCloudeGame()) {
                    PZPlatform.getInstance().displayLocalNotification(
                            messageObject.optString("title"),
                            messageObject.optString("subtitle"),
                            messageObject.optString("message"),
                            messageObject.optString("data"),
                            messageObject.optString("audioName"),
                            messageObject.optInt("delay")
                    );
                } else {
                    // Same Facebook call as the style-1 branch, so any subtitle is dropped here
                    // too.
                    PZPlatform.getInstance().displayFacebookLocalNotification(
                            messageObject.optString("title"),
                            messageObject.optString("message"),
                            messageObject.optString("audioName"),
                            messageObject.optInt("delay"),
                            messageObject.optString("data"),
                            facebookNotificationListener
                    );
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void displayLocalRepeatNotification(String title, String message, String data, String audioName, int delay, long interval) {
        // Outside the Facebook cloud game, the repeat interval goes to the native scheduler. On
        // the Facebook branch, interval is not passed on.
        if (!PZPlatform.getInstance().isIsFBCloudeGame()) {
            PZPlatform.getInstance().displayLocalRepeatNotification(
                    title,
                    message,
                    data,
                    audioName,
                    delay,
                    interval
            );
        } else {
            PZPlatform.getInstance().displayFacebookLocalNotification(
                    title,
                    message,
                    audioName,
                    delay,
                    data,
                    facebookNotificationListener
            );
        }
    }

    /**
     * 清除通知并取消通知
     */
    public void clearAllNotifications() {
        PZPlatform.getInstance().clearAllNotifications();
    }

    public void cancelAllNotifications() {
        PZPlatform.getInstance().cancelAllNotifications();
    }

    public void hasGranted(int permission) {
        // The answer is not returned. It is sent back through the base class's notificationEnable
        // as "1" (enabled) or "0". Codes other than NOTIFICATION do nothing.
        switch (permission) {
            case NOTIFICATION:
                if (PZPlatform.getInstance().notificationEnabled()) {
                    notificationEnable("1");
                } else {
                    notificationEnable("0");
                }
                break;
        }
    }

    public void openNotificationSetting() {
        // The result of the settings screen arrives through mNotificationPermissionListener.
        PZPlatform.getInstance().openNotificationSetting(mNotificationPermissionListener);
    }

    public String getPushDeviceTokenMessage() {
        return PZPlatform.getInstance().getPushDeviceTokenMessage();
    }


    public void showCommunity(int socialType){
        PZPlatform.getInstance().showCommunity(socialType);
    }

    public boolean isConnected(int socialType){
        return PZPlatform.getInstance().isConnected(socialType);
    }

    public void disconnect(int socialType){
        PZPlatform.getInstance().disconnect(socialType);
    }

    /**************************************** Share ****************/

    /**
     * 分享链接
     * @param socialType 社交平台
     * @param messageJson 分享的信息
     */
    public void shareLink(int socialType, String messageJson){
        Log.d(TAG, "Call shareLink. socialType=" + socialType + ", content=" + messageJson);
        try {
            JSONObject messageObject = new JSONObject(messageJson);
            // Only "linkUrl" and "quote" are read. If parsing fails, shareLink is not called, so
            // Unity gets no callback.
            PZPlatform.getInstance()
                    .shareLink(socialType, messageObject.optString("linkUrl"), messageObject.optString("quote"), mShareLinkListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享图片
     * @param socialType 社交平台
     * @param messageJson 分享的信息
     * @param photoByte 图片byte
     * @param photoLength 图片字节长度
     */
    public void sharePhoto(int socialType, String messageJson, byte[] photoByte, int photoLength){
        Log.d(TAG, "Call sharePhoto. shareType=" + socialType + ", content=" + messageJson);
        // These start as "", so the share still goes ahead after a parse error, with empty caption
        // and URLs. photoByte and photoLength are passed on unchanged.
        String caption = "", linkUrl = "", imageUrl = "";
        try {
            JSONObject messageObject = new JSONObject(messageJson);
            caption = messageObject.optString("caption");
            linkUrl = messageObject.optString("linkUrl");
            imageUrl = messageObject.optString("imageUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PZPlatform.getInstance().sharePhoto(socialType, photoByte, photoLength, imageUrl, caption, linkUrl, mSharePhotoListener);
    }

    /**
     * 判断是否安装some socialPlatform
     * @param type
     * @return
     */
    public boolean isPackageInstalled(int type){
        return PZPlatform.getInstance().isPackageInstalled(type);
    }

    /**
     * 设置图片大小
     *
     * @param width
     * @param height
     */
    public void setAvatarSize(int width, int height) {
        Log.d(TAG, "Call setAvatarSize. width=" + width + ", height="+ height);
        PZPlatform.getInstance().setAvatarSize(width, height);
    }

    /**
     * 获取朋友列表
     * @param socialType 社交平台
     */
    public void friends(int socialType){
        Log.d(TAG, "Call friends. socialType=" + socialType);
        PZPlatform.getInstance().friends(socialType, mFriendListener);
    }

    /**
     * 邀请好友
     * @param socialType 社交平台
     * @param contentJson 分享的信息
     */
    public void invite(int socialType, String contentJson){
        Log.d(TAG, "Call invite. socialType=" + socialType + ", content=" + contentJson);
        try {
            // Only "title" and "message" are read. A parse failure means invite is never called.
            JSONObject messageObject = new JSONObject(contentJson);

            PZPlatform.getInstance()
                    .invite(messageObject.optString("title"), messageObject.optString("message"), inviteRequestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 好友请求
     * @param socialType 社交平台
     * @param contentJson 分享的信息
     */
    public void request(int socialType, String contentJson){
        Log.d(TAG, "Call request. socialType=" + socialType + ", content=" + contentJson);
        // If parsing fails, request gets null texts, null recipients and filterType 0.
        String title = null, message = null, data = null;
        List<String> recipients = null;
        int filterType = 0;
        try {
            JSONObject messageObject = new JSONObject(contentJson);
            title = messageObject.optString("title");
            message = messageObject.optString("message");
            data = messageObject.optString("data");
            JSONArray array = messageObject.optJSONArray("recipients");
            // With no "recipients" key, recipients stays null. An empty JSON array gives an empty
            // list instead, so the platform can tell the two cases apart.
            if(array != null){
                recipients = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    recipients.add(array.getString(i));
                }
            }

            // A missing filterType reads as 0 through optInt.
            filterType = messageObject.optInt("filterType");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PZPlatform.getInstance().request(title, message, data, recipients, filterType, requestListener);
    }

    /**
     * 工具
     */
    public String getConfigAttrs(){
        return PZPlatform.getInstance().getConfigAttrs();
    }
    public String getKPIAttrs(){
        return PZPlatform.getInstance().getKPIAttrs();
    }

    public String getAppVersion() {
        return PZPlatform.getInstance().getAppVersion();
    }

    public String getCurrentClientId() {
        return PZPlatform.getInstance().getCurrentClientId();
    }

    public String getDeviceId() {
        return PZPlatform.getInstance().getDeviceId();
    }

    public String getChannelName() {
        return PZPlatform.getInstance().getChannelName();
    }

    public void setCrashlyticsUserId(String userId) {
        Logger.i("Execute setCrashlyticsUserId method. userId=" + userId);
        PZPlatform.getInstance().setCrashUserId(userId);
    }

    public void setCrashlyticsCustomKey(String customKey) {
        Logger.i("Execute setCrashlyticsCustomKey method. jsonString=" + customKey);
        // Custom keys come as one JSON object and are turned into a map before being sent to the
        // crash reporter.
        PZPlatform.getInstance().setCrashCustomKey(Convert.json2Map(customKey));
    }

    public void recordException(String title, String message, String stackTrace) {
        PZPlatform.getInstance().recordException(title, message, stackTrace);
    }

    public void setHeadsetConnectListener() {
        Logger.i("Execute setHeadsetConnectListener method.");
        // Headset changes are reported through the inherited mHeadsetConnectListener. Nothing is
        // sent until this method has been called.
        PZPlatform.getInstance().setHeadsetConnectListener(mHeadsetConnectListener);
    }

    public void setScreenChangedListener() {
        Logger.i("Execute setScreenChangedListener method.");
        // Screen changes are reported through mScreenChangeListener only after this method has
        // been called.
        PZPlatform.getInstance().setScreenChangeListener(mScreenChangeListener);
    }

    public void requestPermission(int permissionType) {
        Logger.i("Execute requestPermission method. permissionType=" + permissionType);
        // The result of a request goes to mPermissionResultListener, while hasPermission below
        // answers through the separate mPermissionGrantedListener.
        PZPlatform.getInstance().requestPermission(permissionType, mPermissionResultListener);
    }

    public void hasPermission(int permissionType) {
        Logger.i("Execute hasPermission method. permissionType=" + permissionType);
        PZPlatform.getInstance().hasPermission(permissionType, mPermissionGrantedListener);
    }

    public String getUnityBridgeVersion() {
        // Must match the version logged in initNativeSDK.
        return "2.0.24";
    }

}
