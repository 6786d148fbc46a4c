/*
 * Runs the account network calls (guest, session-key, social and email login, reset, switch, bind,
 * update-bind, unbind and history-order queries) as tasks on a single-thread executor that each
 * post JSON and hand the reply to parseResponse. parseResponse maps the server code to a success
 * path, where parseResponseData builds, stores and publishes the user, or to a failure path that
 * calls the matching listener method. It then reports the request using the timing fields
 * OkHttpUtils left behind. When the network or the reply is missing, login and reset fall back to
 * the locally stored user if offline mode is enabled, and the static network listener retries the
 * login once connectivity returns. The current user, the login flag and the offline state are
 * static and shared by all instances, while loginType, env and the pending social type and user
 * belong to the instance and are read later by the parse step.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.JsonUtil;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZMessage;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest {

    /**
     * Listener message pattern: env fills the first %s and the text fills the second. Env "test"
     * with "Login successful !" gives "(test) Login successful !". If no reply has set env yet,
     * String.format prints "(null) Login successful !".
     */
    private final String FORMAT_MESSAGE_INFO = "(%s) %s";

    private final AccountConfig mAccountConfig;
    /**
     * Holds the login type taken from the last reply payload. saveLocalUserInfo stores the user
     * under this value and then resets it to 1, so a parsed type only carries over to the save
     * that follows it.
     */
    private int loginType = 1;
    /**
     * Environment label from the last reply that had an "env" key. Only parseResponse assigns it,
     * so later messages reuse the old label when a reply omits the key.
     */
    private String env;

    /**
     * Shared across instances. It is replaced on every successful parse and on offline login or
     * reset. The request builders read this field directly rather than through getCurrentUserInfo,
     * so they need a user to be set beforehand.
     */
    private static PZUserInfo currentUserInfo;
    /**
     * Set to true only in parseResponseData, after a successful server reply; the offline
     * fallbacks leave it unchanged.
     */
    private static boolean isLogin;

    /**
     * Kept so that mOnNetStateChangeListener can retry the login with the same activity and
     * listener once the network returns. isOfflineLogin gates that retry, and a successful online
     * parse clears it again.
     */
    private static AccountListener offlineAccountListener;
    private static Activity offlineActivity;
    private static boolean isOfflineLogin;

    /**
     * Social type and user of the most recent social call, set on the calling thread before its
     * task is queued. parseResponse and its helpers read these fields, not the task's arguments,
     * both to copy the provider token and to choose which provider to log out of on failure.
     */
    private int mSocialType;
    private PZSocialUser mSocialUser;

    /**
     * Scratch values for the request report at the end of parseResponse and doQueryHistoryOrders;
     * both are set to null again right after each report.
     */
    private String retCode, msg;

    AccountRequest(AccountConfig accountConfig) {
        this.mAccountConfig = accountConfig;

    }

    /**
     * Creates an empty user on first use so this getter never returns null. That placeholder is
     * not written to preferences.
     */
    static PZUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) currentUserInfo = new PZUserInfo();
        return currentUserInfo;
    }

    /**
     * Returns the stored user, or a new unsaved user that holds only the device UUID when nothing
     * is stored or the stored JSON fails to parse.
     */
    static PZUserInfo getOfflineUser(Context context) {
        PZUserInfo userInfo = readLocalUserInfo(context);
        if (userInfo == null) {
            userInfo = new PZUserInfo();
            userInfo.setClientId(PZUtils.getDeviceUUID(context));
        }
        return userInfo;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Two-step lookup: the int under "type" (default 1) names the key that holds the user JSON, so
     * a stored type of 3 reads the string under key "3". Returns null when that key is empty or
     * Gson fails; the exception is only printed.
     */
    public static PZUserInfo readLocalUserInfo(Context context) {
        PZUserInfo bean = null;

        final SharedPreferences preferences = context.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE);

        String jsonStr = preferences.getString(String.valueOf(preferences.getInt("type", 1)), null);

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(jsonStr, PZUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    /**
     * Without a network the offline fallback runs at once on the calling thread. Otherwise the
     * request runs on the single executor, so account requests run one after another.
     */
    void doSessionKeyLogin(final Activity activity, final String sessionKey, final String fpid, final AccountListener accountListener) {
        if (PZNetUtils.isNetworkAvailable(activity)) {
            ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
                JSONObject param = PZAppData.toJSON();
                try {
                    param.put("gameId", mAccountConfig.getGameId());
                    param.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    param.put("deviceUuid", PZDevice.getUniquePseudoID());
                    param.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    // The payload is the type currently stored in preferences, so a user saved
                    // under type 3 sends payload "3" with its session key.
                    param.put("payload", String.valueOf(activity.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE).getInt("type", 1)));
                    param.put("sessionKey", sessionKey);
                    param.put("fpid", fpid);
                    param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.i("PZAccount session key login request");
                final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.sessionKeyLoginUrl(), param);
                Logger.i("PZAccount session key login response received: " + !TextUtils.isEmpty(responseJsonString));

                // An empty reply, including a failed connection, is handled like having no network
                // and falls back to offline login.
                if (!TextUtils.isEmpty(responseJsonString)) {
                    parseResponse(activity, PZOperate.SESSION_LOGIN, responseJsonString, accountListener);
                } else {
                    handleOfflineLogin(activity, accountListener);
                }
            });
        } else {
            Logger.i("Network not available, doSessionKeyLogin.");
            handleOfflineLogin(activity, accountListener);
        }
    }

    /**
     * Guest login. A caller-supplied deviceId overrides the install id, and the payload is always
     * "1", so loginType stays 1 unless the server answers with another payload.
     */
    void doLogin(final Activity activity, final String deviceId, final AccountListener accountListener) {
        if (PZNetUtils.isNetworkAvailable(activity)) {

            ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
                JSONObject param = PZAppData.toJSON();
                try {
                    param.put("gameId", mAccountConfig.getGameId());
                    if (!TextUtils.isEmpty(deviceId)) {
                        param.put("deviceId", deviceId);
                    } else {
                        param.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    }
                    param.put("deviceUuid", PZDevice.getUniquePseudoID());
                    param.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    param.put("payload", String.valueOf(1));
                    param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.i("PZAccount login request");
                final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl(), param);
                Logger.i("PZAccount login response received: " + !TextUtils.isEmpty(responseJsonString));


                if (!TextUtils.isEmpty(responseJsonString)) {
                    parseResponse(activity, PZOperate.GUEST_LOGIN, responseJsonString, accountListener);
                } else {
                    handleOfflineLogin(activity, accountListener);
                }
            });
        } else {
            Logger.i("Network not available. doLogin");
            handleOfflineLogin(activity, accountListener);
        }
    }

    /**
     * Unlike the other logins there is no network check here. A missing reply goes through
     * handleRelateSocialOperateFailed, which logs out of the provider and then falls back to
     * handleOfflineLogin.
     */
    void socialLoginExecute(final Activity activity, final int socialType, final PZSocialUser socialUser, final AccountListener accountListener) {

        mSocialUser = socialUser;
        mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            final Map<String, String> map = new HashMap<>();
            map.put("gameId", mAccountConfig.getGameId());
            map.put("deviceId", PZDevice.getDeviceInstallId(activity));
            // clientUuid comes from getNewDeviceUUID, not from the getDeviceUUID value that guest
            // and session-key login send.
            map.put("clientUuid", PZUtils.getNewDeviceUUID());

            JSONObject param = buildSocialDataForRequest(socialType, socialUser, map);

            Logger.i("PZAccount socialLogin request");
            String requestUrl;
            final String responseJsonString;
            // The channel config chooses between the auto-bind and the non-auto-bind social login
            // endpoints; both receive the same parameters and the reply is handled the same way.
            if (PZChannelConfig.getInstance().isAutoBind()) {
                requestUrl = Constants.accountSocialLoginUrl();
                responseJsonString = OkHttpUtils.syncPostRequest(requestUrl, param);
            } else {
                requestUrl = Constants.accountSocialLoginNotAutoBindUrl();
                responseJsonString = OkHttpUtils.syncPostRequest(requestUrl, param);
            }

            Logger.i("PZAccount socialLogin response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.SOCIAL_LOGIN, responseJsonString, accountListener);
            } else {
                handleRelateSocialOperateFailed(activity, PZOperate.SOCIAL_LOGIN, 10000, "Social login request, http connect error !", socialUser, true, socialType, accountListener);
            }
        });
    }

    /**
     * An empty uuid asks for a new device UUID, and a given one is sent unchanged. A failure or a
     * missing network goes to handleOfflineReset with the same uuid, which makes the same choice
     * locally.
     */
    void resetAccountExecute(final Activity activity, final String uuid, final GlobalAccountListener globalAccountListener) {
        if (PZNetUtils.isNetworkAvailable(activity)) {
            ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
                JSONObject param = PZAppData.toJSON();
                try {
                    param.put("gameId", mAccountConfig.getGameId());
                    param.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    param.put("deviceUuid", PZDevice.getUniquePseudoID());
                    param.put("payload", String.valueOf(1));
                    if (TextUtils.isEmpty(uuid)) {
                        // A fresh UUID here lets the server create a new account instead of
                        // returning the one tied to the current client id.
                        param.put("clientUuid", PZUtils.getNewDeviceUUID());
                    } else {
                        param.put("clientUuid", uuid);
                    }
                    param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.i("PZAccount resetAccount request");
                String requestUrl;
                final String responseJsonString;

                requestUrl = Constants.accountNewAccountUrl();
                responseJsonString = OkHttpUtils.syncPostRequest(requestUrl, param);

                Logger.i("PZAccount resetAccount response received: " + !TextUtils.isEmpty(responseJsonString));

                if (!TextUtils.isEmpty(responseJsonString)) {
                    parseResponse(activity, PZOperate.RESET_ACCOUNT, responseJsonString, globalAccountListener);
                } else {
                    handleOfflineReset(activity, uuid, globalAccountListener);
                }
            });
        } else {
            Logger.i("Network not available.");
            handleOfflineReset(activity, uuid, globalAccountListener);
        }
    }


    void switchAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUser, final GlobalAccountListener globalAccountListener) {

        mSocialUser = socialUser;
        mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            final Map<String, String> map = new HashMap<>();
            // currentUserInfo may still be null here. The Throwable catch then leaves the map with
            // only gameId and deviceId, because clientUuid is put last, and the request is still
            // sent.
            try {
                map.put("gameId", mAccountConfig.getGameId());
                map.put("deviceId", PZDevice.getDeviceInstallId(activity));
                map.put("clientUuid", currentUserInfo.getClientId());
            } catch (Throwable e) {
                Logger.i("PZAccount switchAccount parameters error=" + e.getMessage());
            }

            JSONObject param = buildSocialDataForRequest(socialType, socialUser, map);

            Logger.i("PZAccount switchAccount request");

            String requestUrl = Constants.accountSwitchAccountUrl();
            final String responseJsonString = OkHttpUtils.syncPostRequest(requestUrl, param);

            Logger.i("PZAccount switchAccount response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.SWITCH_ACCOUNT, responseJsonString, globalAccountListener);
            } else {
                handleRelateSocialOperateFailed(activity, PZOperate.SWITCH_ACCOUNT, 10000, "Switch account request, http connect error !", socialUser, true, socialType, globalAccountListener);
            }
        });
    }


    /**
     * Passes a null map, so buildSocialDataForRequest sends the current user's clientUuid and
     * sessionKey. currentUserInfo must be set before this task runs.
     */
    void bindAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUserInfo, final GlobalAccountListener globalAccountListener) {
        mSocialUser = socialUserInfo;
        mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject param = buildSocialDataForRequest(socialType, socialUserInfo, null);
            Logger.i("PZAccount bindAccount request");

            final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountBindUrl(), param);


            Logger.i("PZAccount bindAccount response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.BIND_ACCOUNT, responseJsonString, globalAccountListener);
            } else {
                handleRelateSocialOperateFailed(activity, PZOperate.BIND_ACCOUNT, 10000, "Bind account request, http connect error !", socialUserInfo, true, socialType, globalAccountListener);
            }
        });
    }

    /**
     * Sends the same parameters as bind, but to the update-bind endpoint. A success is reported
     * through onBindFinish with its own message.
     */
    void executeUpdateBind(final Activity activity, final int socialType, final PZSocialUser socialUserInfo, final GlobalAccountListener globalAccountListener) {
        mSocialUser = socialUserInfo;
        mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject param = buildSocialDataForRequest(socialType, socialUserInfo, null);
            Logger.i("PZAccount updateBind request");

            final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl(), param);


            Logger.i("PZAccount updateBind response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.UPDATE_BIND, responseJsonString, globalAccountListener);
            } else {
                // A missing reply is reported as BIND_ACCOUNT, so the listener gets onBindFinish,
                // which is the same callback handleOperateFailed uses for UPDATE_BIND.
                handleRelateSocialOperateFailed(activity, PZOperate.BIND_ACCOUNT, 10000, "Update bind request, http connect error !", socialUserInfo, true, socialType, globalAccountListener);
            }
        });
    }

    void unbindAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUserInfo, final GlobalAccountListener globalAccountListener) {
        mSocialUser = socialUserInfo;
        mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject param = buildSocialDataForRequest(socialType, socialUserInfo, null);
            Logger.i("PZAccount unbindAccount request");

            final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl(), param);


            Logger.i("PZAccount unbindAccount response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.UNBIND_ACCOUNT, responseJsonString, globalAccountListener);
            } else {
                // logout is false here, so a failed unbind keeps the provider session and only
                // calls onUnbindFinish.
                handleRelateSocialOperateFailed(activity, PZOperate.UNBIND_ACCOUNT, 10000, "Unbind account request, http connect error !", socialUserInfo, false, socialType, globalAccountListener);
            }
        });
    }


    /**
     * The password is sent only as its md5 hash. A successful reply is parsed as EMAIL_LOGIN, so
     * registration ends in onLoginFinish with the new user. An empty reply does not try offline
     * login: it clears the progress flag and reports -1 with a null user.
     */
    void doEmailRegister(final Activity activity, final String email, final String psw, final String code, final AccountListener accountListener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject param = PZAppData.toJSON();

            try {
                param.put("bindType", PZType.TYPE_EMAIL);
                param.put("bindKey", email);
                // Utils.md5 is applied on the client, so the server never receives the plain
                // password; email login hashes the same way, so both agree.
                param.put("password", Utils.md5(psw));
                param.put("code", code);
                param.put("gameId", mAccountConfig.getGameId());
                param.put("clientUuid", PZUtils.getDeviceUUID(activity));
                param.put("payload", String.valueOf(PZType.TYPE_EMAIL));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email);
                jsonObject.put("id", email);
                jsonObject.put("name", "");
                jsonObject.put("avatar", "");
                param.put("bindInfo", jsonObject);
                param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.i("PZAccount emailLogin request");
            String requestUrl = Constants.ACCOUNT_REGISTER_URL();
            final String responseData = OkHttpUtils.syncPostRequest(requestUrl, param);

            Logger.i("PZAccount emailLogin response received: " + !TextUtils.isEmpty(responseData));

            if (!TextUtils.isEmpty(responseData)) {
                parseResponse(activity, PZOperate.EMAIL_LOGIN, responseData, accountListener);
            } else {
                // This path bypasses handleOperateFailed, so the flag has to be cleared here or
                // the next account call would still see work in progress.
                PZAccount.mInProgress = false;
                if (accountListener != null) {
                    accountListener.onLoginFinish(-1, "null response!", null);
                }
            }
        });

    }

    /**
     * isSwitch only changes how the reply is parsed: SWITCH_ACCOUNT answers through
     * onSwitchAccountFinish and EMAIL_LOGIN through onLoginFinish. An empty reply falls back to
     * offline login in both cases.
     */
    void doEmailLogin(final Activity activity, final String email, final String password, final boolean isSwitch, final GlobalAccountListener accountListener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            JSONObject param = PZAppData.toJSON();

            try {
                param.put("clientUuid", PZUtils.getDeviceUUID(activity));
                param.put("deviceUuid", PZDevice.getUniquePseudoID());
                param.put("payload", String.valueOf(PZType.TYPE_EMAIL));
                param.put("bindType", PZType.TYPE_EMAIL);
                param.put("bindKey", email);
                param.put("password", Utils.md5(password));
                param.put("gameId", mAccountConfig.getGameId());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email);
                jsonObject.put("id", email);
                jsonObject.put("name", "");
                jsonObject.put("avatar", "");
                param.put("bindInfo", jsonObject);
                param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.i("PZAccount emailLogin request");
            String requestUrl = Constants.ACCOUNT_LOGIN_URL();
            final String responseData = OkHttpUtils.syncPostRequest(requestUrl, param);

            Logger.i("PZAccount emailLogin response received: " + !TextUtils.isEmpty(responseData));

            if (!TextUtils.isEmpty(responseData)) {
                if (isSwitch) {
                    parseResponse(activity, PZOperate.SWITCH_ACCOUNT, responseData, accountListener);
                } else {
                    parseResponse(activity, PZOperate.EMAIL_LOGIN, responseData, accountListener);
                }
            } else {
                handleOfflineLogin(activity, accountListener);
            }
        });
    }

    /**
     * 綁定郵箱
     */
    void bindEmailExecute(final Activity activity, final Object socialUserInfo, final String email, final String pwd, final String code, final GlobalAccountListener globalAccountListener) {
        // socialUserInfo must be a PZUserInfo. buildEmailForRequest casts it and sends its session
        // key as accessToken, and the empty-reply path casts it again.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject param = buildEmailForRequest(socialUserInfo, email, pwd, code);
            Logger.i("PZAccount bindAccount request");

            final String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountBindUrl(), param);


            Logger.i("PZAccount bindAccount response received: " + !TextUtils.isEmpty(responseJsonString));

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, PZOperate.BIND_ACCOUNT, responseJsonString, globalAccountListener);
            } else {
                // This path calls the listener without a null check, so a listener is required
                // here.
                globalAccountListener.onBindFinish(-1, "Bind failed. ", (PZUserInfo) socialUserInfo);
            }
        });
    }

    /**
     * 解析返回數據
     */
    private void parseResponse(Activity activity, int operateType, String responseData, AccountListener listener) {
        // Everything from here on runs on the executor thread. A reply that is not JSON, a
        // non-numeric payload or any exception thrown in the success path lands in the final catch
        // and is reported as code 20011 through handleOperateFailed.
        String jsonStr = responseData;
        try {
            final JSONObject response = new JSONObject(jsonStr);
            int code = response.optInt("code");
            String payload = response.optString("payload");

            // payload and env are read before the code check, so they change even for an error
            // reply. loginType then keeps the parsed value until the next saveLocalUserInfo.
            if (!TextUtils.isEmpty(payload)) {
                loginType = Integer.parseInt(payload);
            }

            if (response.has("env")) {
                env = response.optString("env");
            }

            if (code == 0) {
                // Only non-guest types are written here, because the save inside parseResponseData
                // writes "type" from loginType anyway. For payload "4": loginType becomes 4, type
                // 4 is stored here, the user is saved under key "4", and loginType returns to 1.
                if (loginType != 1)
                    saveLoginType(activity, loginType);
                // Only the "data" object is handed on; handleOperateSuccess parses it into the
                // user and calls the listener.
                jsonStr = response.optString("data");
                //parse success.
                handleOperateSuccess(activity, jsonStr, operateType, listener);
            } else if (code == 20014) {
                // The stored user under the current type keeps everything except its session key.
                // Control then passes to AccountProcess.autoLogin with the same listener instead
                // of a failure report.
                PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);
                if (userInfo != null) {
                    userInfo.setSessionKey("");
                    saveLocalUserInfo(activity, userInfo);
                }
                AccountProcess.getInstance().autoLogin(activity, listener);
            } else if (code == 20018) {
                // Builds a user from only fpid and clientUuid and attaches the pending social
                // binding. The listener must be a GlobalAccountListener; any other type makes the
                // cast throw into the final catch, and the caller gets 20011 instead.
                PZAccount.mInProgress = false;
                PZUserInfo userInfo = parseBindResponse(response.optString("data"));
                userInfo.setBindInfo(mSocialType, mSocialUser);
                if (listener != null) {
                    ((GlobalAccountListener) listener)
                            .onBindFinish(code, PZMessage.getErrorMsg(activity, code), userInfo);
                }
            } else if (code == 990001) {
                // Here msg is itself a JSON string that carries auth_token and fpid. The type is
                // reset to 1 first, and apply updates the in-memory preferences at once, so
                // readLocalUserInfo and saveLoginUserData both use key "1". If nothing is stored
                // there, the setter throws and the catch still reports the code and msg with no
                // user.
                try {
                    saveLoginType(activity, 1);
                    PZAccount.mInProgress = false;
                    msg = response.optString("msg");
                    JSONObject jsonObject = JsonUtil.buildJSONObject(msg);
                    String authToken = jsonObject.optString("auth_token");
                    // optLong gives 0 when fpid is missing, so the stored user id then becomes the
                    // string "0".
                    String fpid = String.valueOf(JsonUtil.buildJSONObject(msg).optLong("fpid"));
                    Logger.i("PZAccount parseResponse auth_token received: " + !TextUtils.isEmpty(authToken));
                    Logger.i("PZAccount parseResponse fpid:" + fpid);

                    PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);//read local data.
                    //edit
                    userInfo.setSessionKey(authToken);
                    userInfo.setUserId(fpid);
                    //save
                    saveLoginUserData(activity, userInfo);
                    if (listener != null) {
                        listener.onLoginFinish(code, msg, null);
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onLoginFinish(code, msg, null);
                    }
                }
            } else {
                //parse fail.
                handleOperateFailed(activity, operateType, code, listener);
                // Only this generic failure branch reports to PZMonitor; the 20014, 20018 and
                // 990001 branches above do not.
                handleMonitor(activity, operateType, code, OkHttpUtils.url);

            }

            // These overwrite whatever a branch put into msg, so the report always carries the
            // reply's own code and msg.
            retCode = String.valueOf(code);
            msg = response.optString("msg");
        } catch (Throwable e) {
            e.printStackTrace();
            msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
            handleOperateFailed(activity, operateType, 20011, listener);
        }
        // The url, status and cost are static OkHttpUtils fields left by the last request. They
        // and the scratch fields are cleared right after the report so the next report cannot
        // reuse them.
        PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, retCode, msg, OkHttpUtils.cost); //custom SDK api status
        OkHttpUtils.http_status = null;
        OkHttpUtils.cost = null;
        retCode = null;
        msg = null;
    }

    /**
     * Only social login, switch and bind pass the pending social user, so the token of the
     * provider just used is copied into the matching binding; update-bind and the other operations
     * keep the tokens empty. parseResponseData also saves the user and sets the login flags, so
     * that always happens before any callback.
     */
    private void handleOperateSuccess(Activity activity, String jsonStr, int operateType, AccountListener listener) {

        if (operateType == PZOperate.SOCIAL_LOGIN ||
                operateType == PZOperate.SWITCH_ACCOUNT ||
                operateType == PZOperate.BIND_ACCOUNT) {
            currentUserInfo = parseResponseData(activity, jsonStr, mSocialUser);
        } else {
            currentUserInfo = parseResponseData(activity, jsonStr, null);
        }
        // Cleared before the switch, so the flag is reset even when the listener is null or the
        // operation type has no case.
        PZAccount.mInProgress = false;
        switch (operateType) {
            case PZOperate.GUEST_LOGIN:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"),
                            currentUserInfo);
                }
                break;
            case PZOperate.SESSION_LOGIN:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Session Login successful !"),
                            currentUserInfo);
                }
                break;
            case PZOperate.SOCIAL_LOGIN:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Social Login successful !"),
                            currentUserInfo);
                }
                break;
            // Reset, bind, update-bind and unbind cast the listener to GlobalAccountListener, so
            // callers must pass that type for these operations.
            case PZOperate.RESET_ACCOUNT:
                if (listener != null) {
                    ((GlobalAccountListener) listener).onResetFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Reset account successful !"),
                            currentUserInfo);
                }
                break;
            case PZOperate.SWITCH_ACCOUNT:
                if (listener != null) {
                    listener.onSwitchAccountFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Switch account successful !"),
                            currentUserInfo);
                }
                break;
            case PZOperate.BIND_ACCOUNT:
                if (listener != null) {
                    ((GlobalAccountListener) listener)
                            .onBindFinish(0,
                                    String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Bind account successful !"),
                                    currentUserInfo);
                }
                break;
            case PZOperate.UPDATE_BIND:
                if (listener != null) {
                    ((GlobalAccountListener) listener)
                            .onBindFinish(0,
                                    String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Update bind successful !"),
                                    currentUserInfo);
                }
                break;
            case PZOperate.UNBIND_ACCOUNT:
                // The Facebook session is dropped on every successful unbind, whatever social type
                // was unbound.
                PZFacebookHelper.getInstance().logout();
                if (listener != null) {
                    ((GlobalAccountListener) listener)
                            .onUnbindFinish(0,
                                    String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Unbind account successful !"),
                                    currentUserInfo);
                }
                break;
            case PZOperate.EMAIL_LOGIN:
                if (listener != null) {
                    listener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Email Login successful !"),
                            currentUserInfo);
                }
                break;
        }

        // Analyze.traceLogin runs only for the login operations, reset and switch; bind,
        // update-bind and unbind are not traced.
        if (operateType == PZOperate.SOCIAL_LOGIN ||
                operateType == PZOperate.SWITCH_ACCOUNT ||
                operateType == PZOperate.RESET_ACCOUNT ||
                operateType == PZOperate.GUEST_LOGIN ||
                operateType == PZOperate.SESSION_LOGIN ||
                operateType == PZOperate.EMAIL_LOGIN) {
            Analyze.traceLogin(activity, currentUserInfo);
        }
    }

    /**
     * Clears the progress flag and then routes by operation. Plain logins and reset report
     * directly. Social login, switch and the binding operations go through
     * handleRelateSocialOperateFailed, which may log out of the provider. With a null listener
     * nothing is called and no provider is logged out.
     */
    private void handleOperateFailed(Activity activity, int operateType, int code, AccountListener listener) {
        PZAccount.mInProgress = false;
        if (listener != null) {
            switch (operateType) {
                case PZOperate.GUEST_LOGIN:
                case PZOperate.SESSION_LOGIN:
                case PZOperate.EMAIL_LOGIN:
                    listener.onLoginFinish(code,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            null);
                    break;
                // A failed social login ends in handleOfflineLogin, so the listener sees 20000 or
                // 10000 and never this code or message.
                case PZOperate.SOCIAL_LOGIN:
                    handleRelateSocialOperateFailed(activity,
                            PZOperate.SOCIAL_LOGIN,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            mSocialUser,
                            true,
                            mSocialType,
                            listener);
                    break;

                // Reset failures report a null user, matching the offline reset path when offline
                // mode is off.
                case PZOperate.RESET_ACCOUNT:
                    ((GlobalAccountListener) listener).onResetFinish(code,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            null);
                    break;
                case PZOperate.SWITCH_ACCOUNT:
                    handleRelateSocialOperateFailed(activity, PZOperate.SWITCH_ACCOUNT,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            mSocialUser,
                            true,
                            mSocialType,
                            listener);
                    break;
                case PZOperate.BIND_ACCOUNT:
                // Update-bind shares the bind path, so its failures also arrive through
                // onBindFinish and log out of the provider.
                case PZOperate.UPDATE_BIND:
                    handleRelateSocialOperateFailed(activity, PZOperate.BIND_ACCOUNT,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            mSocialUser,
                            true,
                            mSocialType,
                            listener);
                    break;
                case PZOperate.UNBIND_ACCOUNT:
                    // On code 20019 the Facebook session is dropped as well, even though logout
                    // stays false for the unbound provider below.
                    if (code == 20019) {
                        PZFacebookHelper.getInstance().logout();
                    }
                    handleRelateSocialOperateFailed(activity, PZOperate.UNBIND_ACCOUNT,
                            code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, code)),
                            mSocialUser,
                            false,
                            mSocialType,
                            listener);
                    break;
            }
        }
    }

    /**
     * Reports the operation name from PZMonitor.CodeMap, the code and its localized message.
     * Social operations also send the name of the pending social type, and the others send an
     * empty string. The url reported is the static OkHttpUtils.url.
     */
    private void handleMonitor(Activity activity, int operateType, int code, String url) {
        String call = PZMonitor.CodeMap.getType(operateType);
        String msg = PZMessage.getErrorMsg(activity, code);
        if (operateType == PZOperate.SOCIAL_LOGIN ||
                operateType == PZOperate.SWITCH_ACCOUNT ||
                operateType == PZOperate.BIND_ACCOUNT ||
                operateType == PZOperate.UPDATE_BIND ||
                operateType == PZOperate.UNBIND_ACCOUNT) {
            PZMonitor.reportAccount(call, code, msg, OkHttpUtils.url, PZMonitor.CodeMap.getType(mSocialType));
        } else {
            PZMonitor.reportAccount(call, code, msg, OkHttpUtils.url, "");
        }
    }

    /**
     * Always returns a user, saves it and marks the login as online, even when the JSON is partly
     * broken: a JSONException stops the filling at that point and the half-filled user is still
     * stored. Missing fields fall back to the opt defaults of empty string, 0 and false.
     */
    private PZUserInfo parseResponseData(Context context, String jsonStr, PZSocialUser pzSocialUser) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject responseData = new JSONObject(jsonStr);
            String fpid = responseData.optString("fpid");
            String sessionKey = responseData.optString("sessionKey");
            long createTimeMs = responseData.optLong("createTimeMs");
            String clientUuid = responseData.optString("clientUuid");
            boolean isNew = responseData.optBoolean("isNew");

            // The game server fields stay at an empty host and port and status 0 when the reply
            // omits them.
            String serverHost = "";
            String serverPort = "";
            int serverStatus = 0;

            if (responseData.has("serverHost")) {
                serverHost = responseData.optString("serverHost");
            }
            if (responseData.has("serverPort")) {
                serverPort = responseData.optString("serverPort");
            }
            if (responseData.has("serverStatus")) {
                serverStatus = responseData.optInt("serverStatus");
            }

            userInfo.setUserId(fpid);
            userInfo.setSessionKey(sessionKey);
            userInfo.setUserIdCreateTs(createTimeMs);
            userInfo.setClientId(clientUuid);
            userInfo.setNew(isNew);

            PZUserInfo.PZGameParams pzGameParams = new PZUserInfo.PZGameParams();
            pzGameParams.setHost(serverHost);
            pzGameParams.setPort(serverPort);
            pzGameParams.setStatus(serverStatus);

            userInfo.setGameParams(pzGameParams);

            // The server's clientUuid is passed to PZUtils.setDeviceUuid, even when it is empty
            // because the key was missing.
            PZUtils.setDeviceUuid(context, clientUuid);
            //bind response data.
            JSONArray bindInfoArray = responseData.optJSONArray("bindInfos");
            if (bindInfoArray != null && bindInfoArray.length() > 0) {
                for (int i = 0; i < bindInfoArray.length(); ++i) {
                    // Each element is parsed again from its string form, and bindInfo is itself a
                    // JSON string that is parsed once more. bindType must be a numeric string;
                    // otherwise Integer.parseInt throws NumberFormatException, which this catch
                    // does not handle, so the save below is skipped and parseResponse reports
                    // 20011.
                    JSONObject bindInfo = new JSONObject(bindInfoArray.get(i).toString());
                    int bindType = Integer.parseInt(bindInfo.optString("bindType"));
                    JSONObject bindInfoDetails = new JSONObject(bindInfo.optString("bindInfo"));
                    PZSocialUser socialUser = new PZSocialUser();
                    socialUser.id = bindInfoDetails.optString("id");
                    socialUser.name = bindInfoDetails.optString("name");
                    socialUser.email = bindInfoDetails.optString("email");
                    socialUser.avatar = bindInfoDetails.optString("avatar");

                    // The caller's token is copied only into the binding whose type matches
                    // mSocialType; the other bindings carry no token.
                    if (pzSocialUser != null && bindType == mSocialType) {
                        socialUser.token = pzSocialUser.token;
                    }

                    userInfo.setBindInfo(bindType, socialUser);
                }
            } else {
                // An empty or missing bindInfos array simply leaves the user with no bindings.
                Logger.i("Current user not bound facebook !");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try, so it also runs after a JSONException. saveLocalUserInfo writes
        // under loginType and then resets it to 1.
        saveLocalUserInfo(context, userInfo);
        PZFirebaseHelper.getInstance(context).setUserId(userInfo.getUserId());
        isLogin = true;
        isOfflineLogin = false;

        return userInfo;

    }

    /**
     * Reads only fpid and clientUuid. A body that is not JSON yields an empty user rather than
     * null, so the caller can attach the binding without a null check.
     */
    private PZUserInfo parseBindResponse(String jsonStr) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject responseData = new JSONObject(jsonStr);
            String fpid = responseData.optString("fpid");
            String clientUuid = responseData.optString("clientUuid");
            userInfo.setUserId(fpid);
            userInfo.setClientId(clientUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * listener arrives as an Object, and each case casts it to the type that case needs. When
     * logout is true, the user is signed out of the provider for socialType before the callback;
     * types without a case skip the logout. The userInfo built here carries only that binding, and
     * the social-login case ignores it and falls back to offline login.
     */
    private void handleRelateSocialOperateFailed(Activity activity, int operateType, int code, String message, PZSocialUser pzSocialUser, boolean logout, int socialType, Object listener) {
        if (logout) {
            switch (socialType) {
                case PZType.TYPE_FACEBOOK:
                    PZFacebookHelper.getInstance().logout();
                    break;
                case PZType.TYPE_GOOGLE:
                    PZGoogleHelper.getInstance().logout(activity);
                    break;
                case PZType.TYPE_VK:
                    PZVKHelper.getInstance().logout();
                    break;
                case PZType.TYPE_TWITTER:
                    PZTwitterHelper.getInstance().logout();
                    break;
            }
        }

        if (listener != null) {
            PZUserInfo userInfo = new PZUserInfo();
            userInfo.setBindInfo(socialType, pzSocialUser);
            // Operation types without a case, such as RESET_ACCOUNT, produce no callback here.
            switch (operateType) {
                case PZOperate.SOCIAL_LOGIN:
                    handleOfflineLogin(activity, (AccountListener) listener);
                    break;
                case PZOperate.SWITCH_ACCOUNT:
                    ((GlobalAccountListener) listener).onSwitchAccountFinish(code, message, userInfo);
                    break;
                case PZOperate.BIND_ACCOUNT:
                    ((GlobalAccountListener) listener).onBindFinish(code, message, userInfo);
                    break;
                case PZOperate.UNBIND_ACCOUNT:
                    ((GlobalAccountListener) listener).onUnbindFinish(code, message, userInfo);
                    break;
            }
        }
    }

    /**
     * With offline mode on, the static offline state is recorded so the network listener can retry
     * later. The stored user becomes the current user, or a new one with only the device UUID that
     * is saved at once, and it is reported with code 20000. With offline mode off the caller gets
     * 10000 and a null user. isLogin is left as it was in both cases.
     */
    public void handleOfflineLogin(Activity activity, AccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount login offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = listener;

            // A stored user keeps the session key from its last online login, so offline mode
            // reuses it without checking it with the server.
            currentUserInfo = readLocalUserInfo(activity);
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(activity));
                saveLocalUserInfo(activity, currentUserInfo);
            }
            PZAccount.mInProgress = false;

            if (listener != null) {
                listener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
            }
        } else {
            PZAccount.mInProgress = false;
            if (listener != null) {
                listener.onLoginFinish(10000, "Account login request, http connect error !", null);
            }
        }
    }

    /**
     * Always builds a fresh user with no server id. An empty uuid gets a refreshed device UUID,
     * otherwise the given one is used, and the user is saved under loginType. With offline mode
     * off, the caller gets 10000 and a null user.
     */
    private void handleOfflineReset(Activity activity, String uuid, GlobalAccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            isOfflineLogin = true;

            offlineActivity = activity;
            offlineAccountListener = listener;

            currentUserInfo = new PZUserInfo();
            if (TextUtils.isEmpty(uuid)) {
                currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(activity));
            } else {
                currentUserInfo.setClientId(uuid);
            }
            saveLocalUserInfo(activity, currentUserInfo);

            if (listener != null) {
                listener.onResetFinish(20000, "Offline reset account successful !", currentUserInfo);
            }
        } else {
            if (listener != null) {
                listener.onResetFinish(10000, "Account reset request, http connect error !", null);
            }
        }

    }

    /**
     * Writes the user under the key loginType and records that key in "type" in one apply, then
     * resets loginType to 1. For example, loginType 2 writes key "2" and type 2 and leaves
     * loginType at 1, so the next save without a parsed payload goes to key "1".
     */
    private void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.dravorio.sdk.account", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("type", loginType);
            Gson gson = new Gson();
            String userToJson = gson.toJson(userInfo);
            // Each type keeps its own slot, so saving a user of one type does not erase the users
            // saved under other types.
            editor.putString(String.valueOf(loginType), userToJson);
            editor.apply();
            loginType = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write with an explicit type. The parameter shadows the field, so the field loginType is
     * neither used nor reset.
     */
    private void saveLocalUserInfo(Context context, PZUserInfo userInfo, int loginType) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.dravorio.sdk.account", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("type", loginType);
            Gson gson = new Gson();
            String userToJson = gson.toJson(userInfo);
            editor.putString(String.valueOf(loginType), userToJson);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only which key readLocalUserInfo reads; the user JSON under each key stays as it
     * was.
     */
    private void saveLoginType(Context context, int loginType) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.dravorio.sdk.account", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("type", loginType);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save user info under the currently stored login type
     */
    private void saveLoginUserData(Context context, PZUserInfo userInfo) {
        // The key is the type already stored, read through a second preferences lookup. apply in
        // saveLoginType updates memory at once, so a type that was just set there is the one used
        // here, and "type" itself is left untouched.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.dravorio.sdk.account", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String userToJson = gson.toJson(userInfo);
            editor.putString(String.valueOf(context.getSharedPreferences("com.dravorio.sdk.account", Activity.MODE_PRIVATE).getInt("type", 1)), userToJson);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a map, its entries are copied as given. With null, the current user's clientUuid and
     * sessionKey are sent instead, so currentUserInfo must be set. socialUser must be non-null.
     * Payload and bindType both carry the social type.
     */
    private JSONObject buildSocialDataForRequest(final int socialType, PZSocialUser socialUser, Map<String, String> map) {
        JSONObject param = PZAppData.toJSON();
        try {

            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
            } else {
                param.put("clientUuid", currentUserInfo.getClientId());
                param.put("sessionKey", currentUserInfo.getSessionKey());
            }
            param.put("deviceUuid", PZDevice.getUniquePseudoID());
            param.put("payload", String.valueOf(socialType));
            param.put("bindType", socialType);
            param.put("accessToken", socialUser.token);
            // Only Twitter adds tokenSecret; the other providers send just the access token.
            if (socialType == PZType.TYPE_TWITTER) {
                param.put("tokenSecret", socialUser.tokenSecret);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", socialUser.id);
            jsonObject.put("name", socialUser.name);
            jsonObject.put("email", socialUser.email);
            jsonObject.put("avatar", socialUser.avatar);
            param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            param.put("bindInfo", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Uses the current user's session key. The Exception catch means that a null current user only
     * leaves sessionKey, productType and http_tag out of the request, which is still sent.
     */
    void doQueryHistoryOrders(final Activity activity, final int productType, final OnHistoryOrdersListener orderListener) {
        if (PZNetUtils.isNetworkAvailable(activity)) {
            ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
                JSONObject historyParams = PZAppData.toJSON();
                try {
                    historyParams.put("gameId", mAccountConfig.getGameId());
                    historyParams.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    historyParams.put("deviceUuid", PZDevice.getUniquePseudoID());
                    historyParams.put("sessionKey", currentUserInfo.getSessionKey());
                    historyParams.put("productType", productType);
                    historyParams.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount query history orders request");
                String historyResult = OkHttpUtils.syncPostRequest(Constants.historyPaidUrl(), historyParams);
                Logger.i("PZAccount query history orders response=" + historyResult);
                // The request report is sent only when a reply arrived; a connection failure
                // reports 10000 to the listener without it.
                if (!TextUtils.isEmpty(historyResult)) {
                    try {
                        JSONObject object = new JSONObject(historyResult);
                        int code = object.optInt("code");
                        if (code == 0) {
                            // parseHistoryOrdersResponse may return null, so a listener can
                            // receive code 0 with a null list.
                            List<PZOrder> orders = parseHistoryOrdersResponse(object.optString("data"));
                            if (orderListener != null) {
                                orderListener.onHistoryOrders(0, "Query history orders successful !", orders);
                            }
                        } else {
                            if (orderListener != null) {
                                orderListener.onHistoryOrders(code, object.optString("msg"), null);
                            }
                        }
                        retCode = String.valueOf(code);
                        msg = object.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (orderListener != null) {
                            orderListener.onHistoryOrders(20011, "parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, retCode, msg, OkHttpUtils.cost); //custom SDK api status
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    retCode = null;
                    msg = null;
                } else {
                    if (orderListener != null) {
                        orderListener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
                    }
                }
            });
        } else {
            Logger.i("Network not available.");
            if (orderListener != null) {
                orderListener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
            }
        }
    }

    /**
     * Returns null when payInfos is missing or is not an array, or when the data is not JSON.
     * Entries that are not objects are skipped. An exception stops the loop but keeps the orders
     * already added: an amount of "" makes Float.parseFloat throw, so the list holds only the
     * entries before it.
     */
    private List<PZOrder> parseHistoryOrdersResponse(String response) {
        List<PZOrder> orders = null;
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("payInfos")) {
                JSONArray array = object.optJSONArray("payInfos");
                if (array != null) {
                    int size = array.length();
                    orders = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            PZOrder orderInfo = new PZOrder();
                            orderInfo.setOrderId(jsonObject.optString("order_id"));
                            orderInfo.setProductId(jsonObject.optString("product_id"));
                            orderInfo.setTransactionId(jsonObject.optString("transaction_id"));
                            orderInfo.setPayload(jsonObject.optString("payload"));
                            orderInfo.setAmount(Float.parseFloat(jsonObject.optString("amount")));
                            orderInfo.setCurrency(jsonObject.optString("currency"));
                            orders.add(orderInfo);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Unlike email login, this sends the current user's client UUID and session key, plus a
     * msgType from SMSType.BIND_EMAIL alongside the verification code. The password goes as its
     * md5 hash, and the cast user's session key goes as accessToken.
     */
    private JSONObject buildEmailForRequest(Object socialUserInfo, String email, String pwd, String code) {
        JSONObject param = PZAppData.toJSON();
        try {
            param.put("clientUuid", currentUserInfo.getClientId());
            param.put("sessionKey", currentUserInfo.getSessionKey());
            param.put("deviceUuid", PZDevice.getUniquePseudoID());
            param.put("payload", String.valueOf(PZType.TYPE_EMAIL));
            param.put("bindType", PZType.TYPE_EMAIL);
            param.put("msgType", SMSType.BIND_EMAIL.getType());
            param.put("code", code);
            param.put("password", Utils.md5(pwd));
            param.put("accessToken", ((PZUserInfo) socialUserInfo).getSessionKey());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", email);
            jsonObject.put("name", "");
            jsonObject.put("email", email);
            jsonObject.put("avatar", "");
            param.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            param.put("bindInfo", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Static, so it serves every instance. On reconnect it retries through AccountProcess with
     * TYPE_AUTO only while isOfflineLogin is true, using the activity and listener stored by the
     * offline fallback. A successful online parse clears the flag, so the retries stop once the
     * login succeeds.
     */
    static PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener = new PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {
        @Override
        public void onNetDisconnected() {
            Logger.i("Network disconnected !");
        }

        @Override
        public void onNetConnected(NetworkInfo info) {
            Logger.i("Network connected !");
            if (isOfflineLogin) {
                AccountProcess.getInstance().handleLogin(offlineActivity, PZType.TYPE_AUTO, offlineAccountListener);
            }
        }
    };
}
