/*
 * Single entry point for account actions: a lazily created singleton that stores one global
 * listener, runs one-time setup through PZAccountWrapper, and forwards login, reset, switch, bind,
 * unbind, lookup and email calls to AccountProcess or AccountRequest. init must come first. Both
 * login overloads, resetAccount(Activity) and switchAccount check the initialized flag, and when
 * it is not set they report code 10003 to a listener instead of forwarding. The flag is
 * package-visible so the wrapper can clear it when its host activity is destroyed; the next init
 * then runs setup again. Most actions report to the listener given to init, but the first login
 * overload, historyOrders and the email methods take their own.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.utils.Logger;

public class PZAccount {
    /**
     * Set by init and used by every action that takes no listener argument. It stays null until
     * init runs, and then the not-initialized reports are skipped.
     */
    private GlobalAccountListener mAccountListener = null;
    /**
     * Public and static, so both login overloads share it. It is set before forwarding, and this
     * class clears it only when a login is refused, so a second login made while it is set returns
     * without any callback.
     */
    public static boolean mInProgress = false;
    /**
     * Package-visible so PZAccountWrapper.onDestroy can reset it to false.
     */
    boolean initialized = false;

    private PZAccount() {
    }

    public static PZAccount getInstance() {
        return PZAccountHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization guarantees that happens once, even across threads.
     */
    private static final class PZAccountHolder {
        private static final PZAccount INSTANCE = new PZAccount();
    }

    /**
     * The listener is replaced on every call, but the wrapper setup runs only once while the host
     * lives (its onDestroy undoes it), so a later call's config and context are ignored until then.
     */
    public void init(Context context, AccountConfig accountConfig, GlobalAccountListener accountListener) {
        mAccountListener = accountListener;
        if (!initialized) {
            PZAccountWrapper accountWrapper = new PZAccountWrapper();
            accountWrapper.init(context, accountConfig);
        }
        initialized = true;
    }

    public void login(Activity activity, int loginType, AccountListener accountListener) {
        // A call made while the flag is set is dropped silently, with no listener callback.
        if (mInProgress) return;
        mInProgress = true;
        if (initialized) {
            AccountProcess.getInstance().handleLogin(activity, loginType, accountListener);
        } else {
            mInProgress = false;
            if (accountListener != null) {
                accountListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    public void login(Activity activity, String deviceId) {
        if (mInProgress) return;
        mInProgress = true;
        if (initialized) {
            AccountProcess.getInstance().deviceLogin(activity, deviceId, mAccountListener);
        } else {
            mInProgress = false;
            if (null != mAccountListener) {
                mAccountListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Uses an empty client id. The two-argument overload itself has no initialized check.
     */
    public void resetAccount(Activity activity) {
        if (initialized) {
            resetAccount(activity, "");
        } else {
            if (null != mAccountListener) {
                mAccountListener.onResetFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    public void resetAccount(Activity activity, String clientId) {
        AccountProcess.getInstance().resetAccount(activity, clientId, mAccountListener);
    }

    public void switchAccount(Activity activity, final int accountType, boolean isExistToken) {
        if (initialized) {
            AccountProcess.getInstance().switchAccount(activity, accountType, isExistToken, mAccountListener);
        } else {
            if (null != mAccountListener) {
                mAccountListener.onSwitchAccountFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    public void bindAccount(Activity activity, final int socialType, final boolean isExistToken) {
        AccountProcess.getInstance().bindAccount(activity, socialType, isExistToken, mAccountListener);
    }

    public void updateBind(Activity activity, final int socialType) {
        AccountProcess.getInstance().updateBind(activity, socialType, mAccountListener);
    }

    @Deprecated
    public void unbindAccount(Activity activity, final int socialType) {
        // Refuses early with code 20016 when isBound finds no bind id. The log names Facebook for
        // TYPE_FACEBOOK and Twitter for any other type.
        if (!isBound(socialType)) {
            Logger.w("Current User not bound " + (socialType == PZType.TYPE_FACEBOOK ? "Facebook" : "Twitter"));
            if (null != mAccountListener) {
                mAccountListener.onUnbindFinish(20016, "Current User not bound !", null);
            }
            return;
        }
        AccountProcess.getInstance().unbindAccount(activity, socialType, mAccountListener);
    }

    public boolean isBound(int socialType) {
        if (AccountRequest.getCurrentUserInfo() == null)
            return false;
        // True only when a current user exists and holds bind info for this type with a non-empty
        // id; for example, an entry whose id is "" counts as unbound.
        return AccountRequest.getCurrentUserInfo().getBindInfo(socialType) != null
                && !TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getBindInfo(socialType).id);
    }

    public PZUserInfo getCurrentUserInfo() {
        return AccountRequest.getCurrentUserInfo();
    }

    public PZUserInfo getOfflineUser(Context context) {
        return AccountRequest.getOfflineUser(context);
    }

    public boolean isLogin() {
        return AccountRequest.isLogin();
    }

    /**
     * This method and the email methods below forward without checking initialized or touching
     * mInProgress.
     */
    public void historyOrders(Activity activity, int productType, OnHistoryOrdersListener listener) {
        AccountProcess.getInstance().historyOrders(activity, productType, listener);
    }

    public void emailRegister(Activity activity, String email, String password, String captcha, AccountListener accountListener) {
        AccountProcess.getInstance().emailRegister(activity, email, password, captcha, accountListener);
    }

    public void emailLogin(Activity activity, String email, String password, boolean isSwitch, GlobalAccountListener accountListener) {
        AccountProcess.getInstance().emailLogin(activity, email, password, isSwitch, accountListener);
    }

    public void emailBind(Activity activity, String email, String password, String captcha, GlobalAccountListener accountListener) {
        AccountProcess.getInstance().emailBind(activity, email, password, captcha, accountListener);
    }

    public String getSdkVersion() {
        return "2.8.6";
    }
}
