/*
 * Holds the account preference keys and builds each account server endpoint from one base URL
 * chosen at call time. getAccountBaseUrl prefers accountConfigUrl, then the channel's passport
 * URL. Only when both are empty does it pick a built-in host by the PZChannelConfig environment.
 * Each endpoint method appends its route to that base.
 */
package com.dravorio.sdk.account;

import android.text.TextUtils;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZEnv;

public class Constants {

    public static final String PZ_ACCOUNT_PREFS = "com.dravorio.sdk.account";
    /**
     * This key holds the last login type, which AccountProcess.autoLogin reads back with a default
     * of 1.
     */
    public static final String PZ_ACCOUNT_TYPE = "type";

    private static final String path = "/api/v2";

    private static final String accountBaseTestUrl = "https://test-passport.vendor.example";
    private static final String accountBaseDevUrl = "http://dev-passport.vendor.example:8080";
    private static final String accountBaseUrl = "https://passport.vendor.example";
    public static String accountConfigUrl;
    /**
     * This list is rewritten on every base URL lookup that finds a configured URL, and left
     * untouched otherwise.
     */
    public static String[] accountBaseUrlList;

    /**
     * Each URL is worked out when it is asked for, so it follows accountConfigUrl and the channel
     * config as they are now.
     */
    public static String checkNetworkState() { return getAccountBaseUrl() + "/get_response_time"; }

    public static String historyPaidUrl() { return getAccountBaseUrl() + "/get_pay_infos"; }

    public static String accountAcquireUrl() { return getAccountBaseUrl() + "/get_client_uuid"; }

    public static String accountLoginUrl() { return getAccountBaseUrl() + "/login"; }
    public static String accountNewAccountUrl() { return getAccountBaseUrl() + "/new_account"; }
    public static String accountSwitchAccountUrl() { return getAccountBaseUrl() + "/switch"; }
    public static String accountBindUrl() { return getAccountBaseUrl() + "/bind"; }
    public static String accountUnbindUrl() { return getAccountBaseUrl() + "/unbind"; }
    public static String accountSocialLoginUrl() { return getAccountBaseUrl() + "/social_login"; }
    public static String accountSocialLoginNotAutoBindUrl() { return getAccountBaseUrl() + "/social_login_not_bind"; }
    public static String accountUpdateBindUrl() { return getAccountBaseUrl() + "/update_bind"; }
    public static String sessionKeyLoginUrl() { return getAccountBaseUrl() + "/session_login"; }
    //The email login
    public static String ACCOUNT_REGISTER_URL() { return getAccountBaseUrl() + "/register_directly"; }
    public static String ACCOUNT_LOGIN_URL() { return getAccountBaseUrl() + "/login_directly"; }
    public static String ACCOUNT_BIND_PHONE_URL() { return getAccountBaseUrl() + "/user/ptuser/phone/binding"; }
    public static String ACCOUNT_GET_CODE_URL() { return getAccountBaseUrl() + "/send_captcha"; }
    public static String ACCOUNT_RESET_PASSWORD_URL() { return getAccountBaseUrl() + "/find_password"; }


    private static String getAccountBaseUrl() {
        String baseUrl = null;
        String tmpUrl = !TextUtils.isEmpty(accountConfigUrl) ? accountConfigUrl : PZChannelConfig.getInstance().getPassportUrl();
        if (!TextUtils.isEmpty(tmpUrl)) {
            // The configured value may list several hosts separated by commas, and only the first
            // is used. For example, "A,B" stores [A, B] and gives "A/api/v2", while a single "A"
            // splits to [A] and stays "A".
            accountBaseUrlList = tmpUrl.split(",");
            if (accountBaseUrlList.length > 1) {
                tmpUrl = accountBaseUrlList[0];
            }
            baseUrl = tmpUrl + path;
        } else {
            // If the environment matches none of the three cases, baseUrl stays null and null is
            // returned.
            switch (PZChannelConfig.getInstance().getEnv()) {
                case PZEnv.SANDBOX:
                    baseUrl = accountBaseTestUrl + path;
                    break;
                case PZEnv.DEVELOP:
                    baseUrl = accountBaseDevUrl + path;
                    break;
                case PZEnv.PRODUCTION:
                    baseUrl = accountBaseUrl + path;
                    break;
            }
        }

        return baseUrl;
    }


}
