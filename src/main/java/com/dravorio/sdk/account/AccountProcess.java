/*
 * Sends account operations on to AccountRequest, first running the matching social provider's
 * sign-in when a third-party type is involved. It is a lazily created singleton. initialize must
 * run first, because nearly every path ends in a call on mAccountRequest, which stays null until
 * then. The social flows share one shape: check the network (and for bind, the login state), then
 * Utils.isSupported. They then build a PZSocialAuthListener that hands a successful social user to
 * AccountRequest or reports the failure to the caller and to PZMonitor, and start the provider's
 * auth. Results therefore reach listeners later, from the provider callback or from
 * AccountRequest.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.huawei.PZHuaweiHelper;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

import java.util.Locale;

public class AccountProcess {

    /**
     * volatile is what makes the double-checked locking in getInstance hold: without it, another
     * thread could see a non-null reference before construction had finished.
     */
    private static volatile AccountProcess _instance;
    private AccountRequest mAccountRequest;
    private boolean isSandbox;

    public static AccountProcess getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (AccountProcess.class) {
                if (_instance == null) {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    /**
     * Each call replaces mAccountRequest with one built from the given config, so any operation
     * run before the first call would dereference null.
     */
    synchronized void initialize(AccountConfig config) {
        isSandbox = config.isDebug();
        //initialize login request manager
        mAccountRequest = new AccountRequest(config);
    }

    /**
     * This method will login with auth and get userInfo from server
     *
     * @param act             current activity
     * @param loginType       login type, see {@link PZType}
     * @param accountListener account login callback
     */
    void handleLogin(final Activity act, final int loginType, AccountListener accountListener) {

        // Types 0 and 1 go straight through. Social types 10, 12, 13, 15 and 21 are tried only
        // when Utils.isSupported allows them. Any other type, or an unsupported one, returns
        // without calling the listener, and clears PZAccount.mInProgress so that the next login runs.
        switch (loginType) {
                /*
                    Sessionkey Login: does sessionkey login if a local sessionKey exists,
                    otherwise falls back to auto login.
                 */
            case PZType.TYPE_AUTO:
                sessionKeyLogin(act, accountListener);
                break;

                /*
                    Guest Login: login with an empty deviceId.
                 */
            case PZType.TYPE_GUEST:
                guestLogin(act, accountListener);
                break;

                /*
                    If third party account is supported, will do login with "loginType".
                 */
            case PZType.TYPE_FACEBOOK:
            case PZType.TYPE_TWITTER:
            case PZType.TYPE_HUAWEI:
            case PZType.TYPE_VK:
            case PZType.TYPE_GOOGLE:
                if (Utils.isSupported(loginType)) {
                    socialLogin(act, loginType, accountListener);
                } else {
                    PZAccount.mInProgress = false;
                }
                break;
            default:
                PZAccount.mInProgress = false;
        }
    }

    /**
     * The session login:
     * falls back to auto login if no local session is available
     */
    void sessionKeyLogin(Activity activity, AccountListener accountListener) {

        // A null result means nothing is stored locally; that case and an incomplete record below
        // both fall back to autoLogin.
        PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);
        if (userInfo == null) {
            autoLogin(activity, accountListener);
        } else {
            String session = userInfo.getSessionKey();
            String userId = userInfo.getUserId();
            // A session login needs both values, so an empty session key or an empty user id is
            // treated the same as having no local session.
            if (TextUtils.isEmpty(session) || TextUtils.isEmpty(userId)) {
                autoLogin(activity, accountListener);
            } else {
                mAccountRequest.doSessionKeyLogin(activity, session, userId, accountListener);
            }
        }
    }

    /**
     * guestLogin below makes the same doLogin call with an empty string in place of the device id.
     */
    void deviceLogin(final Activity act, String deviceId, final AccountListener accountListener) {
        mAccountRequest.doLogin(act, deviceId, accountListener);
    }

    private void guestLogin(Activity act, final AccountListener accountListener) {

        mAccountRequest.doLogin(act, "", accountListener);
    }

    void autoLogin(Activity activity, AccountListener accountListener) {

        // The login type saved in the private account preferences, or 1 when none was saved, is
        // fed back through handleLogin. It is therefore routed and support-checked exactly like an
        // explicit request; for example, a stored 10 leads to socialLogin when
        // Utils.isSupported(10) is true.
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE);
        int type = preferences.getInt(Constants.PZ_ACCOUNT_TYPE, 1);
        handleLogin(activity, type, accountListener);
    }

    private void socialLogin(final Activity act, final int loginType, final AccountListener accountListener) {
        // With no network, no provider auth is started; handleOfflineLogin answers the listener
        // instead.
        if (!PZNetUtils.isNetworkAvailable(act)) {
            Logger.i("Network not available, socialLogin.");
            mAccountRequest.handleOfflineLogin(act, accountListener);
            return;
        }

        // Success needs both code 0 and a non-null social user. Anything else goes to
        // onLoginFinish unchanged with null user info, so a code of 0 with no user still arrives
        // as 0.
        PZSocialAuthListener listener = (code, msg, socialUser) -> {
            if (code == 0 && socialUser != null) {
                mAccountRequest.socialLoginExecute(act, loginType, socialUser, accountListener);
            } else {
                if (accountListener != null) {
                    accountListener.onLoginFinish(code, msg, null);
                }
                // Only the login path clears PZAccount.mInProgress on auth failure; switch, bind and
                // unbind do not.
                PZAccount.mInProgress = false;
                handleSocialAuthMonitor(code, msg, loginType);
            }
        };

        switch (loginType) {
            case PZType.TYPE_FACEBOOK:
                // When the channel name contains "facebook", only the user info is fetched through
                // acquireUserInfo, instead of starting a Facebook login.
                if (!isFbCloud()) {
                    PZFacebookHelper.getInstance().login(act, listener);
                } else {
                    PZFacebookHelper.getInstance().acquireUserInfo(act, listener);
                }
                break;
            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().acquireUserInfo(act, listener);
                break;
            // These types start no auth, so on this path the listener is not called and
            // PZAccount.mInProgress is not cleared.
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
            case PZType.TYPE_EMAIL:
                break;
            case PZType.TYPE_VK:
                PZVKHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_HUAWEI:
                PZHuaweiHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().login(act, listener);
                break;
            default:
                Logger.w("Only support facebook,google,vk and twitter social login !!");
                break;
        }
    }

    //Reset Account
    void resetAccount(Activity activity, String clientId, GlobalAccountListener accountListener) {
        mAccountRequest.resetAccountExecute(activity, clientId, accountListener);
    }

    /**
     * isExistToken picks between reusing the provider's current sign-in and forcing a new one:
     * when it is false, the provider is logged out before auth so a different account can be
     * picked. accountListener must be non-null, because the offline branch calls it without a
     * check.
     */
    void switchAccount(final Activity act, final int loginType, boolean isExistToken, final GlobalAccountListener accountListener) {

        if (!PZNetUtils.isNetworkAvailable(act)) {
            // 10000 is the network-unavailable code; bindAccount, updateBind, unbindAccount and
            // emailBind report it the same way through their own callbacks.
            accountListener.onSwitchAccountFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        // An unsupported type returns with no callback at all.
        if (!Utils.isSupported(loginType)) {
            return;
        }

        PZSocialAuthListener listener = (code, msg, socialUser) -> {
            if (code == 0 && socialUser != null) {
                mAccountRequest.switchAccountExecute(act, loginType, socialUser, accountListener);
            } else {
                if (accountListener != null) {
                    accountListener.onSwitchAccountFinish(code, msg, null);
                }
                handleSocialAuthMonitor(code, msg, loginType);
            }
        };

        switch (loginType) {
            // These types have no social step here, so nothing starts and no callback fires.
            case PZType.TYPE_AUTO:
            case PZType.TYPE_GUEST:
            case PZType.TYPE_UI:
            case PZType.TYPE_EMAIL:
                break;
            case PZType.TYPE_FACEBOOK:
                // Facebook with a token only reads the user info; without one, it logs out and
                // then logs in again.
                if (isExistToken) {
                    PZFacebookHelper.getInstance().acquireUserInfo(act, listener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(act, listener);
                }
                break;
            case PZType.TYPE_TWITTER:
                // Twitter always reads the user through acquireUserInfo, preceded by a logout when
                // there is no token.
                if (!isExistToken) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(act, listener);
                break;
            case PZType.TYPE_VK:
                if (!isExistToken) {
                    PZVKHelper.getInstance().logout();
                }
                PZVKHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_HUAWEI:
                if (!isExistToken) {
                    PZHuaweiHelper.getInstance().logout();
                }
                PZHuaweiHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_GOOGLE:
                if (!isExistToken) {
                    PZGoogleHelper.getInstance().logout(act);
                }
                PZGoogleHelper.getInstance().login(act, listener);
                break;
            default:
                Logger.w("Only support switch facebook,google vk or twitter!");
                break;
        }
    }

    /**
     * The checks run in this order: network (10000), login state (21001), then support. The
     * authenticated social user is then attached to the current account by bindAccountExecute.
     */
    void bindAccount(final Activity act, final int loginType, boolean isExistToken, final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(act)) {
            accountListener.onBindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (accountListener != null) {
                accountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        if (!Utils.isSupported(loginType)) {
            return;
        }

        PZSocialAuthListener listener = (code, msg, socialUser) -> {
            if (code == 0 && socialUser != null) {
                mAccountRequest.bindAccountExecute(act, loginType, socialUser, accountListener);
            } else {
                if (accountListener != null) {
                    accountListener.onBindFinish(code, msg, null);
                }
                handleSocialAuthMonitor(code, msg, loginType);
            }
        };
        // Provider handling matches switchAccount: with isExistToken false, each provider is
        // logged out first so a fresh account is chosen.
        switch (loginType) {
            case PZType.TYPE_FACEBOOK:
                if (isExistToken) {
                    PZFacebookHelper.getInstance().acquireUserInfo(act, listener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(act, listener);
                }
                break;
            case PZType.TYPE_TWITTER:
                if (!isExistToken) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(act, listener);
                break;
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
            case PZType.TYPE_EMAIL:
                break;
            case PZType.TYPE_VK:
                if (!isExistToken) {
                    PZVKHelper.getInstance().logout();
                }
                PZVKHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_HUAWEI:
                if (!isExistToken) {
                    PZHuaweiHelper.getInstance().logout();
                }
                PZHuaweiHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_GOOGLE:
                if (!isExistToken) {
                    PZGoogleHelper.getInstance().logout(act);
                }
                PZGoogleHelper.getInstance().login(act, listener);
                break;
            default:
                Logger.w("Only support bind facebook google vk and twitter!");
                break;
        }

    }

    /**
     * Unlike bind and switch, nothing is logged out first, so each provider's current sign-in is
     * reused and its user data goes to executeUpdateBind.
     */
    void updateBind(final Activity act, final int loginType, final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(act)) {
            accountListener.onBindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (accountListener != null) {
                accountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        if (!Utils.isSupported(loginType)) {
            return;
        }

        PZSocialAuthListener listener = (code, msg, socialUser) -> {
            if (code == 0 && socialUser != null) {
                mAccountRequest.executeUpdateBind(act, loginType, socialUser, accountListener);
            } else {
                if (accountListener != null) {
                    accountListener.onBindFinish(code, msg, null);
                }
                handleSocialAuthMonitor(code, msg, loginType);
            }
        };

        switch (loginType) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().acquireUserInfo(act, listener);
                break;
            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().acquireUserInfo(act, listener);
                break;
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
            case PZType.TYPE_EMAIL:
                break;
            case PZType.TYPE_VK:
                PZVKHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_HUAWEI:
                PZHuaweiHelper.getInstance().login(act, listener);
                break;
            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().login(act, listener);
                break;
            default:
                Logger.w("Only support bind facebook,Google and twitter!");
                break;
        }

    }

    //check current userInfo bindInfo before unbinding
    void unbindAccount(final Activity act, final int loginType, final GlobalAccountListener accountListener) {
        // accountListener must be non-null, since both this offline branch and the mismatch branch
        // below call it unchecked. Login state is not checked here, unlike in bindAccount.
        if (!PZNetUtils.isNetworkAvailable(act)) {
            accountListener.onUnbindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        if (!Utils.isSupported(loginType)) {
            return;
        }

        PZSocialAuthListener listener = (code, msg, socialUser) -> {
            if (code == 0 && socialUser != null) {
                // The freshly authenticated social id must equal the id already bound to the
                // current user. For example, a bound Google id X with a sign-in to Google id Y
                // gives 20019 and no server call. No binding at all goes to handleUserNotBind.
                PZSocialUser boundUser = AccountRequest.getCurrentUserInfo().getBindInfo(loginType);
                if (boundUser == null) {
                    Logger.i(String.format(Locale.ENGLISH, "%s unbind userInfo message not found!", PZType.PZPlugin.getName(loginType)));
                    handleUserNotBind(loginType, accountListener);
                    return;
                }
                if (!boundUser.id.equals(socialUser.id)) {
                    accountListener.onUnbindFinish(20019, "unbind social account do not match with current social account", null);
                    return;
                }
                mAccountRequest.unbindAccountExecute(act, loginType, socialUser, accountListener);
            } else {
                if (accountListener != null) {
                    accountListener.onUnbindFinish(code, msg, null);
                }
                handleSocialAuthMonitor(code, msg, loginType);
            }
        };

        // Every provider is logged out before auth, so unbinding always needs a fresh sign-in,
        // whatever token is cached.
        if (loginType == PZType.TYPE_FACEBOOK) {
            PZFacebookHelper.getInstance().logout();
            PZFacebookHelper.getInstance().login(act, listener);
        } else if (loginType == PZType.TYPE_TWITTER) {
            PZTwitterHelper.getInstance().logout();
            PZTwitterHelper.getInstance().acquireUserInfo(act, listener);
        } else if (loginType == PZType.TYPE_GOOGLE) {
            PZGoogleHelper.getInstance().logout(act);
            PZGoogleHelper.getInstance().login(act, listener);
        } else if (loginType == PZType.TYPE_VK) {
            PZVKHelper.getInstance().logout();
            PZVKHelper.getInstance().login(act, listener);
        } else if (loginType == PZType.TYPE_HUAWEI) {
            PZHuaweiHelper.getInstance().logout();
            PZHuaweiHelper.getInstance().login(act, listener);
        } else {
            Logger.w("Only support unbind facebook,google,vk or twitter account !");
        }
    }

    /**
     * Each provider has its own not-bound code, from 41001 for Facebook to 48001 for Huawei; any
     * other type gets no callback.
     */
    private void handleUserNotBind(final int loginType, GlobalAccountListener accountListener) {
        if (accountListener == null) return;
        switch (loginType) {
            case PZType.TYPE_FACEBOOK:
                accountListener.onUnbindFinish(41001, "Current user not bind Facebook !", null);
                break;
            case PZType.TYPE_TWITTER:
                accountListener.onUnbindFinish(42001, "Current user not bind Twitter !", null);
                break;
            case PZType.TYPE_GOOGLE:
                accountListener.onUnbindFinish(46001, "Current user not bind Google !", null);
                break;
            case PZType.TYPE_VK:
                accountListener.onUnbindFinish(47001, "Current user not bind VK !", null);
                break;
            case PZType.TYPE_HUAWEI:
                accountListener.onUnbindFinish(48001, "Current user not bind HW !", null);
                break;
        }
    }

    void historyOrders(Activity act, int productType, OnHistoryOrdersListener historyOrdersListener) {
        mAccountRequest.doQueryHistoryOrders(act, productType, historyOrdersListener);
    }

    /**
     * With no network, registration only logs and returns, and the listener is not called.
     */
    void emailRegister(final Activity act, String email, String password, String captcha,
                       final AccountListener accountListener) {

        if (!PZNetUtils.isNetworkAvailable(act)) {
            Logger.i("Network not available.");
            return;
        }

        mAccountRequest.doEmailRegister(act, email, password, captcha, accountListener);
    }

    void emailLogin(final Activity act, String email, String password, boolean isSwitch, final GlobalAccountListener accountListener) {

        // With no network, email login falls back to handleOfflineLogin, as socialLogin does,
        // rather than reporting an error.
        if (!PZNetUtils.isNetworkAvailable(act)) {
            Logger.i("Network not available.");
            mAccountRequest.handleOfflineLogin(act, accountListener);
            return;
        }

        mAccountRequest.doEmailLogin(act, email, password, isSwitch, accountListener);
    }

    void emailBind(final Activity act, String email, String password, String captcha, final GlobalAccountListener accountListener) {

        if (!PZNetUtils.isNetworkAvailable(act)) {
            accountListener.onBindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (accountListener != null) {
                accountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }
        // The bind targets the user PZAccount currently holds, after the isLogin check above.
        mAccountRequest.bindEmailExecute(act, PZAccount.getInstance().getCurrentUserInfo(), email, password, captcha, accountListener);
    }

    private void handleSocialAuthMonitor(int code, String msg, int loginType) {
        // The SDK login type is translated by PZMonitor.CodeMap before the failed auth code and
        // message are reported.
        PZMonitor.reportSocialAuth(code, msg, PZMonitor.CodeMap.getType(loginType));
    }

    private boolean isFbCloud() {
        // This is a plain case-sensitive substring test: a channel such as "game_facebook"
        // matches, while "Facebook" does not.
        return TextUtils.indexOf(PZChannelConfig.getInstance().getChannel(), "facebook") != -1;
    }


}
