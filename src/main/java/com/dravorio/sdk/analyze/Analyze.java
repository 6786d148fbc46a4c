/*
 * Fans one game-lifecycle moment (launch, login, tutorial completion, payment start, payment) out
 * to each enabled analytics backend: Adjust, AppsFlyer, Firebase, the MBI SDK and Facebook.
 * Utils.isSupported gates each backend except Facebook, which is skipped only when no Facebook app
 * id is configured. The class holds no state of its own. It relies on a SharedPreferences flag for
 * first launch, on PZAppData for the current user and on the singleton helpers for the actual
 * sends. Purchase-detail calls are handed straight to PZRUMHelper.
 */
package com.dravorio.sdk.analyze;

import static com.dravorio.sdk.PZType.PZPlugin.PZ_ADJUST;
import static com.dravorio.sdk.PZType.PZPlugin.PZ_APPSFLYER;
import static com.dravorio.sdk.PZType.PZPlugin.PZ_FIREBASE;
import static com.dravorio.sdk.PZType.PZPlugin.PZ_MBI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.FcmUtils;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import org.json.JSONObject;

public class Analyze {

    /**
     * Preference file and key that record whether first-launch events were already sent on this
     * install.
     */
    private static final String EVENT_PREFS = "event_prefs";
    private static final String EVENT_KEY = "first_launch";

    /**
     * Call once per app start; it also primes PZMonitor's app version, which getDetails otherwise
     * leaves out of every monitor payload.
     */
    public static void traceLaunch(Context context) {
        if (Utils.isSupported(PZ_MBI))
            PZMonitor.init(context);

        SharedPreferences prefs = context.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE);
        // A missing key reads as true, so the first run on an install (or after app data is
        // cleared) sends the first-launch events.
        if (prefs.getBoolean(EVENT_KEY, true)) {
            //Adjust & Appsflyer
            if (Utils.isSupported(PZ_ADJUST))
                PZAdjustHelper.traceEvent(
                        PZChannelConfig.getInstance().getFirstLaunchEventToken_ADJ(),
                        PZAccount.getInstance().getCurrentUserInfo(),
                        null
                );
            if (Utils.isSupported(PZ_APPSFLYER))
                PZAppsflyerHelper.traceFirstLaunch();
            // The flag is cleared after the sends are issued and written asynchronously with
            // apply(), so a later call in the same process already sees false.
            prefs.edit().putBoolean(EVENT_KEY, false).apply();
        } else {
            Logger.i("Not first launch, only post rum event.");
        }
    }

    /**
     * Stores the user in PZAppData before anything else so later calls that read the current user
     * see this login.
     */
    public static void traceLogin(Context context, PZUserInfo userInfo) {
        PZAppData.setUserInfo(userInfo);

        if (Utils.isSupported(PZ_ADJUST)) {
            // Session callback parameters are added before the Adjust login event is sent, so that
            // event can carry the client and user ids.
            Adjust.addSessionCallbackParameter("client_uuid", userInfo.getClientId());
            Adjust.addSessionCallbackParameter("fpid", userInfo.getUserId());
            PZAdjustHelper.traceEvent(
                    PZChannelConfig.getInstance().getLoginEventToken_ADJ(),
                    PZAccount.getInstance().getCurrentUserInfo(),
                    null
            );
        }
        //Appsflyer
        if (Utils.isSupported(PZ_APPSFLYER))
            PZAppsflyerHelper.traceLogin(userInfo);

        //Firebase
        Bundle params = new Bundle();
        // The Firebase bundle is built even when Firebase is disabled; only the send is gated.
        params.putString("device_id", PZDevice.getDeviceInstallId(context));
        params.putString("fpid", userInfo.getUserId());
        params.putString("client_uuid", userInfo.getClientId());

        if (Utils.isSupported(PZ_FIREBASE))
            PZFirebaseHelper.getInstance(context).traceLoginEvent(params);

        //MBI
        if (Utils.isSupported(PZ_MBI)) {
            PZAnalyticsSDK.setUserId(userInfo.getUserId());
            // MBI order: set the user id first, then close the launch phase and open a session,
            // and only then mark a new user.
            PZAnalyticsSDK.trackLaunchEnd();
            PZAnalyticsSDK.trackSessionStart();
            if (userInfo.isNew())
                PZAnalyticsSDK.track("new_user");
        }
        //update device token
        FcmUtils.pushDeviceTokenTOServer(PZFirebaseMessagingService.deviceToken);
    }

    public static void traceCompleteTutorial(Context context) {
        if (Utils.isSupported(PZ_ADJUST))
            PZAdjustHelper.traceEvent(
                    PZChannelConfig.getInstance().getCompleteTutorialEventToken_ADJ(),
                    PZAccount.getInstance().getCurrentUserInfo(),
                    null
            );
        if (Utils.isSupported(PZ_APPSFLYER))
            PZAppsflyerHelper.traceCompleteTutorial();
        // Facebook is gated on a non-empty app id instead of a plugin flag.
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id()))
            PZFacebookHelper.getInstance().traceEvent("fb_mobile_tutorial_completion", null);
        if (Utils.isSupported(PZ_FIREBASE))
            PZFirebaseHelper.getInstance(context).traceTutorialCompleteEvent();
    }

    public static void tracePaymentStart(Context context, PZProduct product) {
        if (Utils.isSupported(PZ_APPSFLYER))
            PZAppsflyerHelper.tracePaymentStart(product);
        if (Utils.isSupported(PZ_FIREBASE))
            PZFirebaseHelper.getInstance(context).traceEvent("payment_start", null);
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id()))
            PZFacebookHelper.getInstance().traceEvent("fb_mobile_initiated_checkout", null);
        // Uses the four-argument Adjust overload with no order attached, unlike tracePayment,
        // which passes the order.
        if (Utils.isSupported(PZ_ADJUST))
            PZAdjustHelper.traceEvent(
                    PZChannelConfig.getInstance().getPaymentStartToken(),
                    PZAccount.getInstance().getCurrentUserInfo(),
                    null,
                    null
            );
    }

    public static void tracePayment(Context context, PZOrder order) {
        if (Utils.isSupported(PZ_MBI))
            trackPZPayEvent(order);
        if (Utils.isSupported(PZ_ADJUST))
            PZAdjustHelper.traceEvent(
                    PZChannelConfig.getInstance().getPaymentEventToken(),
                    PZAccount.getInstance().getCurrentUserInfo(),
                    null,
                    order
            );

        if (Utils.isSupported(PZ_APPSFLYER))
            PZAppsflyerHelper.tracePurchase(order);

        // One bundle is shared between Facebook and Firebase; when Facebook is called it holds
        // only transactionId.
        Bundle params = new Bundle();
        params.putString("transactionId", order.getTransactionId());

        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id()))
            PZFacebookHelper.getInstance().tracePurchase(order.getAmount(), order.getCurrency(), params);

        //firebase
        params.putFloat("revenue", order.getAmount());
        params.putString("currency", order.getCurrency());

        if (Utils.isSupported(PZ_FIREBASE))
            PZFirebaseHelper.getInstance(context).tracePurchaseEvent(params);
    }

    /**
     * Builds the MBI payment payload with a fixed processor and an empty product type; any
     * exception while building or sending is printed and the event is dropped.
     */
    private static void trackPZPayEvent(PZOrder order) {
        try {
            JSONObject params = new JSONObject();
            params.put("currency", order.getCurrency());
            params.put("price", order.getAmount());
            params.put("transaction_id", order.getTransactionId());
            params.put("payment_processor", "googleplay");
            params.put("iap_product_id", order.getProductId());
            params.put("iap_product_name", order.getProductName());
            params.put("iap_product_type", "");
            PZAnalyticsSDK.trackPayment(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pure pass-through to the package-private RUM method, which turns a null order into an empty
     * order_id.
     */
    public static void tracePurchaseDetail(String action, String reason, String order) {
        PZRUMHelper.getInstance().tracePurchaseDetail(action, reason, order);
    }
}
