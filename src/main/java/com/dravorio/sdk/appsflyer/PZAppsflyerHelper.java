/*
 * Wraps the AppsFlyer SDK: onAppCreate stores the Application, registers a conversion listener
 * that logs attribution data and hands app-open attribution to DeepLinkWrapper as JSON, then
 * initializes and starts tracking. The trace methods turn game events such as first launch, login,
 * tutorial completion and purchase into AppsFlyer event names and value maps, all routed through
 * traceEvent. onAppCreate must run before any other method, since each of them passes the stored
 * Application to AppsFlyerLib.
 */
package com.dravorio.sdk.appsflyer;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PZAppsflyerHelper {
    /**
     * Set only by onAppCreate and null until then; every later AppsFlyerLib call here receives it
     * as its context.
     */
    private static Application mApplication;

    public static void onAppCreate(Application application, String devKey) {
        mApplication = application;
        // The callbacks only log, except onAppOpenAttribution, which also records the attribution
        // for deep link handling.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.d("onConversionDataSuccess" + " attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.d("onConversionDataFail" + " error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.d("onAppOpenAttribution" + " attribute: " + attrName + " = " + conversionData.get(attrName));
                try {
                    // The attribution map is stored as a JSON string in a static field of
                    // DeepLinkWrapper, replacing any earlier value; on a serialization error the
                    // trace is printed and the previous value stays.
                    DeepLinkWrapper.mData = new Gson().toJson(conversionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.d("onAttributionFailure" + " error onAttributionFailure: " + errorMessage);
            }
        };
        // init registers the dev key and listener; start must follow on the same Application for
        // tracking to begin.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, mApplication);

        AppsFlyerLib.getInstance().start(mApplication);
    }

    /**
     * eventValues may be null, as several callers below pass for events without parameters.
     */
    public static void traceEvent(String eventId, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(mApplication, eventId, eventValues);
    }

    /**
     * 新增用户
     */
    public static void traceFirstLaunch() {
        PZAppsflyerHelper.traceEvent("App First Launch", null);
    }

    /**
     * 登录
     */
    public static void traceLogin(PZUserInfo currentUserInfo) {
        // The user id is set before the Login event is logged so that this event and later ones
        // carry it.
        AppsFlyerLib.getInstance().setCustomerUserId(currentUserInfo.getUserId());
        PZAppsflyerHelper.traceEvent("Login", null);
    }

    /**
     * 完成教程
     */
    public static void traceCompleteTutorial() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", true);
        PZAppsflyerHelper.traceEvent("af_tutorial_completion", eventValue);
    }

    /**
     * 发起支付
     */
    public static void tracePaymentStart(PZProduct pzProduct) {
        PZAppsflyerHelper.traceEvent("Payment Start", null);
    }

    /**
     * 支付成功，上传支付信息
     */
    public static void tracePurchase(PZOrder pzOrder) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // 订单金额
        eventValue.put("af_revenue", pzOrder.getAmount());
        //货币符号
        eventValue.put("af_currency", pzOrder.getCurrency());
        // Each order is reported as a single unit of its product.
        eventValue.put("af_quantity", 1);
        eventValue.put("af_content_id", pzOrder.getProductId());
        eventValue.put("af_order_id", pzOrder.getOrderId());
        eventValue.put("af_receipt_id", pzOrder.getTransactionId());

        PZAppsflyerHelper.traceEvent("af_purchase", eventValue);
    }

    /**
     * Starts from the attributes PZAppData supplies, or an empty map when that is null, then adds
     * the AppsFlyer device id and SDK version, overwriting any entries already under those two
     * keys.
     */
    public static Map<String, Object> getAPFBaseAttrs() {
        Map<String, Object> apfBaseAttrs = PZAppData.getAPFBaseAttrs();
        if (apfBaseAttrs == null) {
            apfBaseAttrs = new HashMap<String, Object>();
        }
        apfBaseAttrs.put("appsflyer_id", getAppsFlyerId());
        apfBaseAttrs.put("sdk_version", AppsFlyerLib.getInstance().getSdkVersion());
        return apfBaseAttrs;
    }

    public static String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mApplication);
    }

    public static void updateServerUninstallToken(String deviceToken) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(mApplication, deviceToken);
    }

}
