/*
 * Bridges SDK callbacks into Unity. Each listener field below is an object the SDK-facing code can
 * register, and each callback it receives is turned into a string and handed to UnitySendMessage
 * on the "PZSDKCallback" game object. The Unity method is chosen by one of the callback-name
 * constants. Structured results go through the inherited ConvertTools formatters, while push
 * tokens, notification payloads, deep links, screen ids and RUM data pass through untouched, and
 * boolean states are reduced to "1" or "0". Several SDK events share one Unity method and are told
 * apart by a numeric type or code inside the JSON.
 */
package com.dravorio.sdk.unity.base;

import com.dravorio.sdk.Listener.FacebookNotificationListener;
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
import com.dravorio.sdk.PZFriend;
import com.dravorio.sdk.PZSDKListener;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclassing ConvertTools gives the anonymous listeners below direct access to its protected
 * formatters.
 */
public class UnityMessage extends ConvertTools {
    private static final String TAG = UnityMessage.class.getSimpleName();

    /**
     * Holds the last Facebook notification result. Only facebookNotificationListener writes it,
     * and each write is sent straight away, so the field just carries the string between those two
     * lines.
     */
    String msg;

    /**
     * Type codes are unique only within one Unity callback. PaymentCallback gets 0 for a payment
     * and TYPE_REPAIR (1) for a repaired order, while PassportCallback reads 0 through 5 as the
     * account events below, so the same number means different things per callback.
     */
    private static final int TYPE_PAYMENT = 0;

    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_RESET = 1;
    private static final int TYPE_SWITCH_ACCOUNT = 2;
    private static final int TYPE_BIND = 3;
    private static final int TYPE_LOGOUT = 4;
    private static final int TYPE_UNBIND = 5;

    private static final int TYPE_REPAIR = 1;

    /**
     * These strings must match the method names of the receiving Unity script, because
     * UnitySendMessage looks the method up by this name.
     */
    private static final String EXIT_CALLBACK = "ExitCallback";
    private static final String PASSPORT_CALLBACK = "PassportCallback";
    private static final String PURCHASED_CALLBACK = "PurchasedCallback";
    private static final String PAYMENT_CALLBACK = "PaymentCallback";
    private static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";
    private static final String PRODUCTS_CALLBACK = "ProductsCallback";
    private static final String WEB_VIEW_CALLBACK = "WebViewCallback";
    private static final String FRIENDS_CALLBACK = "FriendsCallback";
    private static final String INVITE_CALLBACK = "InviteCallback";
    private static final String REQUEST_CALLBACK = "RequestCallback";
    private static final String RUM_CALLBACK = "RUMCallback";
    private static final String HEADSET_CALLBACK = "HeadsetCallback";
    private static final String SCREEN_CHANGED_CALLBACK = "ScreenChangedCallback";
    private static final String REQUEST_PERMISSION_CALLBACK = "RequestAuthorizationCallback";
    private static final String HAS_GRANTED_CALLBACK = "HasGrantedCallback";
    private static final String GRANTED_PERMISSION_CALLBACK = "AuthorizedCallback";
    private static final String REGISTER_NOTIFICATION_CALLBACK = "RegistNotificationsCallback";
    private static final String SHARE_LINK_CALLBACK = "ShareLinkCallback";
    private static final String SHARE_PHOTO_CALLBACK = "SharePhotoCallback";

    private static final String NOTIFICATION_CALLBACK = "RecvNotificationCallback";
    private static final String PUSH_DEVICE_TOKEN_CALLBACK = "PushDeviceTokenCallback";
    private static final String DEEP_LINK_CALLBACK = "DeepLinkCallback";
    private static final String DEVICE_FINGER_CALLBACK = "DeviceFingerCallback";
    private static final String PASSPORT_INIT_CALLBACK = "PassportInitCallback";
    private static final String SURVEY_CALLBACK = "SurveyCallback";

    /**
     * Main SDK listener. Every method formats its arguments as needed and ends in exactly one
     * sendMessageToUnity call.
     */
    protected PZSDKListener mSDKListener = new PZSDKListener() {
        @Override
        public void onGetDeviceFingerIdSuccess(String deviceID) {
            // The fingerprint id and token share DeviceFingerCallback. Code 0 marks the device id
            // and code 1 the token, and the value travels in the "message" field.
            sendMessageToUnity(DEVICE_FINGER_CALLBACK, formatMessage(0, deviceID));
        }

        @Override
        public void onGetDeviceFingerTokenSuccess(String token) {
            sendMessageToUnity(DEVICE_FINGER_CALLBACK, formatMessage(1, token));
        }

        @Override
        public void onSDKInitFinish(int code, String message) {
            sendMessageToUnity(PASSPORT_INIT_CALLBACK, formatMessage(code, message));
        }

        @Override
        public void onPushDeviceToken(String pushDeviceToken) {
            // The push token, notification payload and deep-link data are forwarded raw, not
            // wrapped in JSON, so Unity receives exactly the string the SDK supplied.
            sendMessageToUnity(PUSH_DEVICE_TOKEN_CALLBACK, pushDeviceToken);
        }

        @Override
        public void onNotificationClicked(String payload) {
            sendMessageToUnity(NOTIFICATION_CALLBACK, payload);
        }

        @Override
        public void onDeepLinkData(String payload) {
            sendMessageToUnity(DEEP_LINK_CALLBACK, payload);
        }

        @Override
        public void onLoginFinish(int code, String message, PZUserInfo userInfo) {
            JSONObject msg = formatUserInfoResult(TYPE_LOGIN, code, message, userInfo);
            // Only code and message are logged, so the user object and its session key are sent to
            // Unity but not written to the log.
            Logger.i(TAG, formatMessage(code, message));
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());

        }

        @Override
        public void onResetFinish(int code, String message, PZUserInfo userInfo) {
            JSONObject msg =  formatUserInfoResult(TYPE_RESET, code, message, userInfo);
            Logger.i(TAG, formatMessage(code, message));
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());
        }

        @Override
        public void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo) {
            JSONObject msg = formatUserInfoResult(TYPE_SWITCH_ACCOUNT, code, message, userInfo);
            Logger.i(TAG, formatMessage(code, message));
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());
        }

        @Override
        public void onBindFinish(int code, String message, PZUserInfo userInfo) {
            JSONObject msg = formatUserInfoResult(TYPE_BIND, code, message, userInfo);
            Logger.i(TAG, formatMessage(code, message));
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());
        }

        @Override
        public void onUnbindFinish(int code, String message, PZUserInfo userInfo) {
            JSONObject msg = formatUserInfoResult(TYPE_UNBIND, code, message, userInfo);
            Logger.i(TAG, formatMessage(code, message));
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());
        }

        @Override
        public void onLogoutFinish(int code, String message) {
            // Logout passes a null user, so the Passport payload carries type 4 with code and
            // message only. Here the whole message is logged, since it holds no user data.
            JSONObject msg = formatUserInfoResult(TYPE_LOGOUT, code, message, null);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(PASSPORT_CALLBACK, msg.toString());
        }

        @Override
        public void onExitFinish(int code, String message) {
            sendMessageToUnity(EXIT_CALLBACK, formatMessage(code, message));
        }

        @Override
        public void onLocalizedProducts(int code, String message, List<PZProduct> productList) {
            JSONObject msg =  formatProducts(code, message, productList);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(PRODUCTS_CALLBACK, msg.toString());
        }

        // Writes the same ten fields as formatOrder, but as a bare object with no type, code or
        // message wrapper.
        @Override
        public void onPurchasedFinish(PZOrder order) {
            JSONObject result = new JSONObject();
            try {
                result.put("userId", order.getUserId());
                result.put("playerId", order.getPlayerId());
                result.put("serverId", order.getServerId());
                result.put("orderId", order.getOrderId());
                result.put("productId", order.getProductId());
                result.put("productName", order.getProductName());
                result.put("payload", order.getPayload());
                result.put("amount", order.getAmount());
                result.put("currency", order.getCurrency());
                result.put("transactionId", order.getTransactionId());
            } catch (JSONException je) {
                je.printStackTrace();
            }

            sendMessageToUnity(PURCHASED_CALLBACK, result.toString());
        }

        @Override
        public void onPayFinish(int code, String message, PZOrder order) {
            // Payment results and repaired orders (below) both go to PaymentCallback and differ
            // only in the envelope's "type", 0 or 1.
            JSONObject msg = formatOrder(TYPE_PAYMENT, code, message, order);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(PAYMENT_CALLBACK, msg.toString());
        }

        @Override
        public void onRepairOrder(int code, String message, PZOrder order) {
            JSONObject msg = formatOrder(TYPE_REPAIR, code, message, order);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(PAYMENT_CALLBACK, msg.toString());
        }

    };

    /**
     * History arrives as a list, so the order array is built by formatOrders. An empty history
     * sends just code and message.
     */
    protected OnHistoryOrdersListener mHistoryOrdersListener = new OnHistoryOrdersListener() {
        @Override
        public void onHistoryOrders(int code, String message, List<PZOrder> orders) {
            JSONObject msg = formatOrders(code, message, orders);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(HISTORY_ORDERS_CALLBACK, msg.toString());
        }
    };

    protected WebViewListener mWebViewListener = new WebViewListener() {
        @Override
        public void onWebViewClose(int code, String message) {
            sendMessageToUnity(WEB_VIEW_CALLBACK, formatMessage(code, message));
        }
    };

    protected SurveyListener mSurveyListener = new SurveyListener() {
        @Override
        public void onSurveyFinish(int code, String message) {
            sendMessageToUnity(SURVEY_CALLBACK, formatMessage(code, message));
        }
    };

    protected ShareLinkListener mShareLinkListener = new ShareLinkListener() {
        @Override
        public void shareLinkCallback(int code, String message) {
            sendMessageToUnity(SHARE_LINK_CALLBACK, formatMessage(code, message));
        }
    };

    protected SharePhotoListener mSharePhotoListener = new SharePhotoListener() {
        @Override
        public void sharePhotoCallback(int code, String message) {
            sendMessageToUnity(SHARE_PHOTO_CALLBACK, formatMessage(code, message));
        }
    };

    /**
     * Invites and other game requests share this listener type and formatter. The two separate
     * instances are what route them to different Unity methods, InviteCallback and
     * RequestCallback.
     */
    protected GameRequestListener inviteRequestListener = new GameRequestListener() {
        @Override
        public void requestCallback(int code, String message, String requestId, List<String> recipients) {
            sendMessageToUnity(INVITE_CALLBACK, formatGameRequestMessage(code, message, requestId, recipients));

        }
    };

    protected GameRequestListener requestListener = new GameRequestListener() {
        @Override
        public void requestCallback(int code, String message, String requestId, List<String> recipients) {
            sendMessageToUnity(REQUEST_CALLBACK, formatGameRequestMessage(code, message, requestId, recipients));

        }
    };

    protected FriendListener mFriendListener = new FriendListener() {
        @Override
        public void onFriends(int code, String message, List<PZFriend> friends) {
            JSONObject msg = formatFriends(code, message, friends);
            Logger.i(TAG, msg.toString());
            sendMessageToUnity(FRIENDS_CALLBACK, msg.toString());
        }
    };

    protected HeadsetConnectListener mHeadsetConnectListener = new HeadsetConnectListener() {
        @Override
        public void onHeadsetConnectState(boolean connect) {
            // Boolean states here and in the permission listeners below are sent as the plain
            // strings "1" and "0", not JSON.
            sendMessageToUnity(HEADSET_CALLBACK, connect ? "1" : "0");
        }
    };

    protected OnScreenChangeListener mScreenChangeListener = new OnScreenChangeListener() {
        @Override
        public void onScreenChanged(String screenId) {
            sendMessageToUnity(SCREEN_CHANGED_CALLBACK, screenId);
        }
    };

    protected PermissionResultListener mPermissionResultListener = new PermissionResultListener() {
        @Override
        public void onPermissionResult(boolean granted) {
            // The request result and the later granted check go to different Unity methods,
            // RequestAuthorizationCallback and AuthorizedCallback, though both send "1" or "0".
            sendMessageToUnity(REQUEST_PERMISSION_CALLBACK, granted ? "1" : "0");
        }
    };

    protected PermissionGrantedListener mPermissionGrantedListener = new PermissionGrantedListener() {
        @Override
        public void onPermissionGranted(boolean granted) {
            sendMessageToUnity(GRANTED_PERMISSION_CALLBACK, granted ? "1" : "0");
        }
    };

    /**
     * Passes the caller's flag unchanged to HasGrantedCallback; no conversion to "1"/"0" is done
     * here.
     */
    protected void notificationEnable(String flag) {
        sendMessageToUnity(HAS_GRANTED_CALLBACK, flag);
    }

    protected NotificationPermissionListener mNotificationPermissionListener = new NotificationPermissionListener() {
        @Override
        public void onNotificationPermission(boolean isEnable) {
            sendMessageToUnity(REGISTER_NOTIFICATION_CALLBACK,isEnable ? "1" : "0");
        }
    };

    protected RUMHandleEvent rumHandleEvent = new RUMHandleEvent() {
        @Override
        public void handleEvent(String data) {
            sendMessageToUnity(RUM_CALLBACK,data);
        }
    };


    /**
     * Success and failure both land on RecvNotificationCallback, the same Unity method that
     * onNotificationClicked feeds with a raw payload. The receiver therefore gets JSON from here
     * and an unformatted string from clicks.
     */
    protected FacebookNotificationListener facebookNotificationListener = new FacebookNotificationListener() {
        @Override
        public void onNotificationSendSuccess() {
            // Success is reported as code 0, with the fixed text "message" in the message field.
            msg = formatMessage(0,"message");
            sendMessageToUnity(NOTIFICATION_CALLBACK, msg);
        }

        @Override
        public void onNotificationSendError(int code, String message) {
            msg = formatMessage(code,message);
            sendMessageToUnity(NOTIFICATION_CALLBACK, msg);
        }
    };



    /**
     * Single exit point for all callbacks. The target object name "PZSDKCallback" is fixed, so the
     * Unity scene needs a game object of exactly that name for any message to arrive.
     */
    private static void sendMessageToUnity(String function, String params) {
        UnityPlayer.UnitySendMessage("PZSDKCallback", function, params);
    }
}
