package com.dravorio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.cloudgaming.AppToUserNotificationSender;
import com.obterex.sdk.bi.test.BiTest;
import com.dravorio.sdk.Listener.FacebookNotificationListener;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.facebook.inner.FBGameRequest;
import com.dravorio.sdk.facebook.inner.FBGetFriends;
import com.dravorio.sdk.facebook.inner.FBLogin;
import com.dravorio.sdk.facebook.inner.FBShare;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.utils.JsonUtil;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Facebook social helper
 *
 * <p>
 * To support android Facebook development
 * </p>
 *
 */
public class PZFacebookHelper {

    /**
     * Kept for tryReportTest, which initializes the test reporter with it on every report.
     */
    private Context context;

    /**
     * Stays null until init runs. traceEvent and tracePurchase call it inside try blocks, so an
     * event traced before init is printed as an exception and dropped, not thrown.
     */
    private AppEventsLogger logger;



    /**
     *  Singleton instance creator
     *
     * @return {@link PZFacebookHelper}
     */
    public static PZFacebookHelper getInstance() {
       // The holder class is loaded only on the first call, so the instance is built lazily, and
       // JVM class initialization makes that creation thread safe.
       return FBClientHolder.INSTANCE;
    }


    private PZFacebookHelper() {}

    /**
     * Initialization Facebook
     *
     * @param context                        Application context
     * @param isNeedFriendsPermissions       Whether support for Facebook friends
     */
    public void init(Context context, boolean isNeedFriendsPermissions) {
        // Must run before traceEvent or tracePurchase. The friends flag is passed on unchanged to
        // FBLogin.
        this.context = context;
        FBLogin.getInstance().initialize(context, isNeedFriendsPermissions);

        logger = AppEventsLogger.newLogger(context);

    }

    /**
     * Initiate Facebook authentication
     *
     * @param activity             {@link Activity}
     * @param socialAuthListener   SocialAuthListener
     */
    public void login(Activity activity, PZSocialAuthListener socialAuthListener) {
        FBLogin.getInstance().login(activity, socialAuthListener);
    }

    /**
     * Acquire the Facebook user info
     *
     * @param activity             {@link Activity}
     * @param socialAuthListener   SocialAuthListener
     */
    public void acquireUserInfo(Activity activity, PZSocialAuthListener socialAuthListener) {
        FBLogin.getInstance().acquireUserInfo(activity, socialAuthListener);
    }

    /**
     * Share link to Facebook
     *
     * @param activity              {@link Activity}
     * @param urlStr                link
     * @param tipsStr               tips
     * @param shareLinkListener     {@link ShareLinkListener}
     */
    public void shareLink(Activity activity, String urlStr, String tipsStr, ShareLinkListener shareLinkListener) {
        FBShare.getInstance().shareLink(activity, urlStr, tipsStr, shareLinkListener);
    }

    /**
     * Share a photo to Facebook, given as image bytes or as an image url
     *
     *
     * @param activity              {@link Activity}
     * @param fileBytes             image bytes
     * @param length                length
     * @param fileUrl               image url
     * @param tipsStr               tips
     * @param sharePhotoListener    {@link SharePhotoListener}
     */
    public void sharePhoto(Activity activity, byte[] fileBytes, int length, String fileUrl, String tipsStr, SharePhotoListener sharePhotoListener) {
        FBShare.getInstance().sharePhoto(activity, fileBytes, length, fileUrl, tipsStr, sharePhotoListener);
    }


    /**
     *  Gets a list of Facebook friends
     *
     * @param activity          {@link Activity}
     * @param friendListener    {@link FriendListener}
     */
    public void findFriends(Activity activity, FriendListener friendListener) {
        FBGetFriends.getInstance().getFriends(activity, friendListener);
    }

    /**
     *  Gets a list of Facebook Cloud Game friends
     *
     * @param activity          {@link Activity}
     * @param friendListener    {@link FriendListener}
     */
    public void findCloudFriends(Activity activity, final FriendListener friendListener) {
        FBGetFriends.getInstance().getCloudFriends(activity, friendListener);
    }

    /**
     * Invite users to join the game
     *
     * @param activity              {@link Activity}
     * @param title                 title
     * @param message               message
     * @param gameRequestListener   {@link GameRequestListener}
     */
    public void gameInvite(Activity activity, String title, String message, GameRequestListener gameRequestListener) {
        FBGameRequest.getInstance().invite(activity, title, message, gameRequestListener);
    }

    /**
     * Invite Facebook user to join the game
     *
     * @param activity              {@link Activity}
     * @param title                 title
     * @param message               message
     * @param data                  data
     * @param recipients            recipients
     * @param filters               filter  <br/>
     *                              0 sends an ordinary request to a list of people.  <br/>
     *                              1 sends a game request to a list of people using the app.   <br/>
     *                              2 sends a request to a list of people who haven't installed or play the app yet.
     * @param gameRequestListener   {@link GameRequestListener}
     */
    public void gameRequest(Activity activity, String title, String message, String data, List<String> recipients, int filters, GameRequestListener gameRequestListener) {
        FBGameRequest.getInstance().request(activity, title, message, data, recipients, filters, gameRequestListener);
    }

    /**
     *   Set profile picture size
     *
     * @param width     width
     * @param height    height
     */
    public void setAvatarSize(int width, int height) {
        FBLogin.getInstance().setAvatarSize(width, height);
    }


    /**
     * Determine if the current user is logged in
     *
     * @return {@link boolean} whether the user is logged in
     */
    public boolean isConnected() {
        return FBLogin.getInstance().isConnected();
    }


    /**
     * facebook logout
     */
    public void logout() {
        FBLogin.getInstance().release();
    }


    /**
     * Maintain Facebook CallbackManager Object external calls, required
     *
     * @param requestCode   requestCode
     * @param resultCode    resultCode
     * @param data          {@link Intent}
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the host activity. Login and dialog results registered on the
        // shared callback manager arrive only through this call.
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * log an app event
     *
     * @param eventName     event name
     * @param param         Parameters (optional)
     */
    public void traceEvent(String eventName, Bundle param) {
        try {
            // Uses the overload without a Bundle when there are no parameters, so null is never
            // passed to the logger.
            if (param != null) {
                logger.logEvent(eventName, param);
            } else {
                logger.logEvent(eventName);
            }
            // Runs only after the event was logged. If logging throws, the test report is skipped
            // too.
            tryReportTest(eventName, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * log a purchase
     *
     * @param value         float payValue
     * @param currency      String
     * @param param         Parameters
     */
    public void tracePurchase(float value, String currency, Bundle param) {
        try {
            // BigDecimal.valueOf takes a double, so the float is widened first: 0.99f becomes
            // 0.9900000095367432, not 0.99.
            BigDecimal decimal = BigDecimal.valueOf(value);

            // Currency.getInstance throws for anything but a known ISO 4217 code such as "USD"
            // (the check is case sensitive). The purchase and its test report are then both
            // skipped.
            logger.logPurchase(decimal, Currency.getInstance(currency), param);

            // Works on a copy, so the "amount" and "fb_currency" keys added below never reach the
            // caller's Bundle or the purchase already logged.
            Bundle test_param = new Bundle(param);
            test_param.putFloat("amount", value);
            test_param.putString("fb_currency", currency);
            tryReportTest("fb_mobile_purchase", test_param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send Local Notification To Facebook
     *
     * @param title
     *          Notification Title
     * @param body
     *          Notification Body
     * @param mediaAssetUrl
     *          media asset to send with the notification
     * @param interval
     *          number of seconds to wait before the notification is sent
     * @param deepLink
     *          Attach this deeplink to this notification
     * @param facebookNotificationListener
     *          FacebookNotificationListener
     * @throws FileNotFoundException File err
     */
    public void displayFBLocalNotification(String title, String body, Uri mediaAssetUrl, int interval, String deepLink, final FacebookNotificationListener facebookNotificationListener) throws FileNotFoundException {
        // The result arrives later through the Graph callback. The listener is optional, and on
        // failure it gets the error code and message from the response's error.
        AppToUserNotificationSender.scheduleAppToUserNotification(title, body, mediaAssetUrl, interval, deepLink, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response.getError() != null) {
                    if(facebookNotificationListener != null) {
                        facebookNotificationListener.onNotificationSendError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                    }
                } else {
                    if(facebookNotificationListener != null) {
                        facebookNotificationListener.onNotificationSendSuccess();
                    }
                }
            }
        });
    }





    /**
     * Every failure here is ignored, so test reporting never changes what the caller sees.
     */
    private void tryReportTest(String eventName, Bundle param) {
        try{

            // Init SDK
            BiTest.getInstance().init(context);
            // Stays null when param is null or empty, so the report then carries no parameter
            // object.
            JSONObject json = null;
            if(param != null){
                if(!param.isEmpty()){
                    for (String key: param.keySet()) {
                        json = JsonUtil.put(json, key,param.get(key));
                    }
                }
            }

            BiTest.getInstance().testToolType("ad", "facebook", eventName, json);
        }catch (Exception e){

        }

    }

    /**
     * returns this sdk version
     *
     * @return String
     */
    public String getVersion() {
        return "1.1.20";
    }




    /**
     * Holder idiom: INSTANCE is created when this class is first touched, which happens only
     * inside getInstance.
     */
    private static final class FBClientHolder {
        private static PZFacebookHelper INSTANCE = new PZFacebookHelper();
    }

}
