/*
 * Builds the payment server endpoints. getPaymentBaseUrl prefers paymentConfigUrl, then the
 * channel config URL, and otherwise picks a built-in base by the channel environment value. The
 * order and callback URLs append fixed paths to that base.
 */
package com.dravorio.sdk.payment.google.core;

import android.text.TextUtils;

import com.dravorio.sdk.utils.PZChannelConfig;

public class Constant {

    /**
     * 生产环境域名
     */
    private static final String paymentBaseUrl = "https://payment.game-studio.example";

    /**
     * 测试环境域名
     */
    private static final String paymentBaseTestUrl = "https://test-payment.game-studio.example";

    /**
     * 开发环境域名
     */
    private static final String paymentBaseDevUrl = "http://dev-payment.game-studio.example";

    public static String paymentConfigUrl;

    private static String getPaymentBaseUrl() {
        String configUrl;
        if (!TextUtils.isEmpty(Constant.paymentConfigUrl))
            configUrl = Constant.paymentConfigUrl;
        else
            configUrl = PZChannelConfig.getInstance().getPaymentUrl();

        if (!TextUtils.isEmpty(configUrl)) {
            // A comma-separated value is split and its first entry used, while the full list stays
            // in paymentBaseUrlList. For example, "a,b" gives the list [a, b] and base a, and a
            // single entry is returned unchanged.
            paymentBaseUrlList = configUrl.split(",");

            if (paymentBaseUrlList.length > 1)
                configUrl = paymentBaseUrlList[0];
            return configUrl;
        }
        // Environment 2 selects the dev base, 1 the test base and 0 the production base; any other
        // value gives null.
        switch (PZChannelConfig.getInstance().getEnv()) {
            case 2:
                return paymentBaseDevUrl;
            case 1:
                return paymentBaseTestUrl;
            case 0:
                return paymentBaseUrl;
            default:
                return null;
        }
    }

    public static String[] paymentBaseUrlList;

    public static String paymentOrderUrl() { return getPaymentBaseUrl() + "/payment/order"; }

    public static String paymentCallbackUrl() { return getPaymentBaseUrl() + "/payment/callback"; }

}
