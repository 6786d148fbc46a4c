package com.dravorio.sdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravorio.sdk.huawei.push.PZHWPushService;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;

import standin.SignIn;

/**
 * Stand-in for the maker's Huawei plugin, which this repo lacks: Huawei ID sign-in (Huawei's
 * account service can't run here) and the holder of the HMS push listener. login starts the
 * stand-in sign-in activity ("standin.huawei.SIGN_IN", request code REQUEST_CODE) for result; the
 * result the app hands to onActivityResult completes it: RESULT_OK signs in the local account of
 * this app (id standin.SignIn.userId("huawei", package name), token SignIn.token) and reports it
 * with code 0, RESULT_CANCELED reports 48002 and any other result 48001.
 */
public class PZHuaweiHelper {

    public static final String ACTION = "standin.huawei.SIGN_IN";
    public static final int REQUEST_CODE = 0x4857;

    private static final PZHuaweiHelper INSTANCE = new PZHuaweiHelper();

    private Context context;
    private volatile PZSocialAuthListener pending;
    private volatile boolean connected;
    private volatile PZHWPushService.PZHWPushListener pushListener;

    private PZHuaweiHelper() {
    }

    public static PZHuaweiHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void login(Activity activity, PZSocialAuthListener listener) {
        if (context == null) {
            init(activity);
        }
        pending = listener;
        activity.startActivityForResult(new Intent(ACTION), REQUEST_CODE);
    }

    public void logout() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PZSocialAuthListener listener = pending;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            PZSocialUser user = new PZSocialUser();
            user.id = SignIn.userId("huawei", context.getPackageName());
            user.token = SignIn.token("huawei", user.id);
            connected = true;
            listener.onAuthFinish(0, "Huawei login successful !", user);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onAuthFinish(48002, "Huawei login cancel", null);
        } else {
            listener.onAuthFinish(48001, "Huawei login failed: activity result " + resultCode, null);
        }
    }

    public void setPZHWPushListener(PZHWPushService.PZHWPushListener listener) {
        pushListener = listener;
    }

    /** The listener that the HMS push service hands tokens and messages to. */
    public PZHWPushService.PZHWPushListener getPZHWPushListener() {
        return pushListener;
    }
}
