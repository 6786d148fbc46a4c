/*
 * Connects Unity C# calls to the KGPrivacy and KGAccountDeleteInternal singletons and sends
 * results back with UnityPlayer.UnitySendMessage. setGameObjectName should be called first. It
 * stores the receiving GameObject name that the account callbacks read, and it registers the
 * privacy and permission callbacks. Most entry points post their work to the UI thread through
 * handleInMain. updatePrivacy and restoreAccount run on the caller's thread.
 */
package com.lorlabex.privacy.unity;

import android.app.Activity;

import com.lorlabex.privacy.AccountCallback;
import com.lorlabex.privacy.KGAccountDeleteInternal;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.PrivacyCallback;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {

    /**
     * Stays null until setGameObjectName runs. Both account callbacks read it when they fire, so
     * they use whatever name was set most recently.
     */
    private static String gameObject;

    public static void setGameObjectName(final String gameObjectName) {
        gameObject = gameObjectName;
        FPLog.i(KGPrivacy.TAG + "[setGameObject|from-unity]==> gameObject: " + gameObjectName);
        // These callbacks capture the gameObjectName argument, not the field, so they keep
        // targeting the name given at registration.
        KGPrivacy.getInstance().initCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyCallback(String privacyResult) {
                FPLog.i(KGPrivacy.TAG + "[to-unity]==> " + FPStrUtil.toString(privacyResult));
                UnityPlayer.UnitySendMessage(gameObjectName, "nativePrivacyCallback", privacyResult);
            }

            @Override
            public void onPermissionCallback(int permissionStatus) {
                // UnitySendMessage only carries strings, so a status such as 1 is sent as "1".
                UnityPlayer.UnitySendMessage(gameObjectName, "nativePermissionCallback", String.valueOf(permissionStatus));
            }
        });
    }

    public static void openPrivacy(final String configJson) {
        FPLog.i(KGPrivacy.TAG + "[openPrivacy|from-unity]==> configJson: " + configJson);

        handleInMain(new Runnable() {
            @Override
            public void run() {
                KGPrivacy.getInstance().openPrivacy(configJson);
            }
        });
    }

    /**
     * Not wrapped in handleInMain, so KGPrivacy.updatePrivacy runs on whatever thread Unity calls
     * from.
     */
    public static void updatePrivacy(final String configJson) {
        KGPrivacy.getInstance().updatePrivacy(configJson);

    }


    public static void requestPermission(final String permissionType) {
        FPLog.i(KGPrivacy.TAG + "[requestPermission|from-unity]==> permissionType: " + permissionType);

        handleInMain(new Runnable() {
            @Override
            public void run() {
                KGPrivacy.getInstance().requestPermission(permissionType);
            }
        });
    }

    public static void openPrivacyWeb(final String privacyKey) {
        FPLog.i(KGPrivacy.TAG + "[openPrivacyWeb｜from-unity]==>  configJson" + privacyKey);

        handleInMain(new Runnable() {
            @Override
            public void run() {
                KGPrivacy.getInstance().openPrivacyWeb(privacyKey);
            }
        });
    }

    public static void restoreAccount(String url, String paramJson) {
        FPLog.i(KGPrivacy.TAG + "[restoreAccount｜from-unity]==>  " + url + ";\t" + paramJson);
        // Called directly on the caller's thread. The result goes to the GameObject held in the
        // field at the time the callback fires.
        KGAccountDeleteInternal.INSTANCE.restoreAccount(url, paramJson, new AccountCallback() {

            @Override
            public void onResult(String callBackResult) {
                UnityPlayer.UnitySendMessage(gameObject, "nativeRestoreAccountCallback", callBackResult);
            }
        });
    }

    public static void openAccountDelete(String url, String paramJson) {
        FPLog.i(KGPrivacy.TAG + "[openAccountDelete｜from-unity]==>  " + url + ";\t" + paramJson);
        handleInMain(new Runnable() {
            @Override
            public void run() {
                // The delete-account web page is opened from the UI thread, and its result is sent
                // to Unity as nativeDeleteAccountCallback.
                KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(url, paramJson, new AccountCallback() {
                    @Override
                    public void onResult(String callBackResult) {
                        UnityPlayer.UnitySendMessage(gameObject, "nativeDeleteAccountCallback", callBackResult);
                    }
                });
            }
        });
    }


    /**
     * Assumes FPSDK.getActivity() returns a live activity.
     */
    private static void handleInMain(Runnable r) {
        // runOnUiThread runs the task at once if the caller is already on the UI thread, and
        // queues it otherwise.
        Activity activity = FPSDK.getActivity();
        activity.runOnUiThread(r);
    }

}
