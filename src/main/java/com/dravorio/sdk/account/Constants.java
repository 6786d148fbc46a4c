package com.dravorio.sdk.account;

import android.text.TextUtils;

import com.dravorio.sdk.utils.PZChannelConfig;

public class Constants {

    /**
     * autoLogin replays the login type saved under PZ_ACCOUNT_TYPE in this file.
     */
    public static final String PZ_ACCOUNT_PREFS = "com.dravorio.sdk.account";
    public static final String PZ_ACCOUNT_TYPE = "type";

    private static final String path = "/api/v2";

    private static final String accountBaseTestUrl = "https://test-passport.vendor.example";
    private static final String accountBaseDevUrl = "http://dev-passport.vendor.example:8080";
    private static final String accountBaseUrl = "https://passport.vendor.example";
    public static String accountConfigUrl;
    public static String[] accountBaseUrlList;

    /**
     * Every URL constant is computed once, in declaration order, during class initialization.
     * Later changes to accountConfigUrl or the channel config do not update them.
     */
    public static final String checkNetworkState = getAccountBaseUrl() + "/get_response_time";

    public static final String historyPaidUrl = getAccountBaseUrl() + "/get_pay_infos";

    public static final String accountAcquireUrl = getAccountBaseUrl() + "/get_client_uuid";

    public static final String accountLoginUrl = getAccountBaseUrl() + "/login";
    public static final String accountNewAccountUrl = getAccountBaseUrl() + "/new_account";
    public static final String accountSwitchAccountUrl = getAccountBaseUrl() + "/switch";
    public static final String accountBindUrl = getAccountBaseUrl() + "/bind";
    public static final String accountUnbindUrl = getAccountBaseUrl() + "/unbind";
    public static final String accountSocialLoginUrl = getAccountBaseUrl() + "/social_login";
    public static final String accountSocialLoginNotAutoBindUrl = getAccountBaseUrl() + "/social_login_not_bind";
    public static final String accountUpdateBindUrl = getAccountBaseUrl() + "/update_bind";
    public static final String sessionKeyLoginUrl = getAccountBaseUrl() + "/session_login";
    //The email login
    public static final String ACCOUNT_REGISTER_URL = getAccountBaseUrl() + "/register_directly";
    public static final String ACCOUNT_LOGIN_URL = getAccountBaseUrl() + "/login_directly";
    public static final String ACCOUNT_BIND_PHONE_URL = getAccountBaseUrl() + "/user/ptuser/phone/binding";
    public static final String ACCOUNT_GET_CODE_URL = getAccountBaseUrl() + "/send_captcha";
    public static final String ACCOUNT_RESET_PASSWORD_URL = getAccountBaseUrl() + "/find_password";


    private static String getAccountBaseUrl() {
        String baseUrl = null;
        // A non-empty accountConfigUrl wins over the channel's passport URL. A comma-separated
        // value keeps only the first entry: "a,b" gives "a/api/v2". The full list stays in
        // accountBaseUrlList.
        String tmpUrl = !TextUtils.isEmpty(accountConfigUrl) ? accountConfigUrl : PZChannelConfig.getInstance().getPassportUrl();
        if (!TextUtils.isEmpty(tmpUrl)) {
            accountBaseUrlList = tmpUrl.split(",");
            if (accountBaseUrlList.length > 1) {
                tmpUrl = accountBaseUrlList[0];
            }
            baseUrl = tmpUrl + path;
        } else {
            // With no configured URL, env 0, 1 and 2 pick the production, test and dev hosts. Any
            // other value leaves baseUrl null.
            switch (PZChannelConfig.getInstance().getEnv()) {
                case 1:
                    baseUrl = accountBaseTestUrl + path;
                    break;
                case 2:
                    baseUrl = accountBaseDevUrl + path;
                    break;
                case 0:
                    baseUrl = accountBaseUrl + path;
                    break;
            }
        }

        return baseUrl;
    }


}
