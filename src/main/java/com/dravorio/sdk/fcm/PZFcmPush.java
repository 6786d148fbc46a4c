/*
 * A singleton that starts push setup and reports the device token to a listener. With Google Play
 * services present, it either uses a token already in PZFirebaseMessagingService.deviceToken or
 * fetches one from Firebase. It then passes the token to Adjust and AppsFlyer when those plugins
 * are supported, and to the listener. The three-argument init can add Huawei push first. The isGcm
 * field decides which provider labels getPushDeviceTokenMessage writes. This class does not post
 * the token to the notification server; that happens in the onNewToken handlers.
 */
package com.dravorio.sdk.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PZFcmPush {
    private PZFcmPush() {
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PZFcmPush instance = null;

    public static PZFcmPush getInstance() {
        if (instance == null) {
            synchronized (PZFcmPush.class) {
                if (instance == null) {
                    instance = new PZFcmPush();
                }
            }
        }

        return instance;
    }

    /**
     * Read only by getPushDeviceTokenMessage. The three-argument init sets it to the option it is
     * given; otherwise it stays true unless set directly.
     */
    public boolean isGcm = true;

    /**
     * Replaced on every init. The async token callback reads this field only when it completes, so
     * it notifies whichever listener was set last.
     */
    private PushDeviceTokenListener mPushDeviceTokenListener;

    public void init(final Context context, PushDeviceTokenListener listener) {
        mPushDeviceTokenListener = listener;
        // Without Play services nothing further happens here: no token fetch and no listener call.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // A token already stored, by onNewToken or the HMS listener, is reported at once on
            // the caller's thread instead of being fetched again.
            if (TextUtils.isEmpty(PZFirebaseMessagingService.deviceToken)) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            // On failure the listener is not called at all.
                            if (!task.isSuccessful()) {
                                Logger.w("Fetching FCM registration token failed, result=" + task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            PZFirebaseMessagingService.deviceToken = task.getResult();
                            Logger.i("deviceToken=" + PZFirebaseMessagingService.deviceToken);
                            if (Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
                                PZAdjustHelper.setPushToken(context, PZFirebaseMessagingService.deviceToken);
                            }
                            if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
                                PZAppsflyerHelper.updateServerUninstallToken(PZFirebaseMessagingService.deviceToken);
                            }

                            if (mPushDeviceTokenListener != null) {
                                mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                            }
                        });
                // The Analytics app instance id is fetched only on this path, when no token was
                // stored yet.
                FirebaseAnalytics.getInstance(context).getAppInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (task.isSuccessful()) {
                                    String instanceId = task.getResult();
                                    PZAppData.setFirInstanceId(instanceId);
                                } else {
                                    Logger.e("Unable to get Installation ID");
                                }
                            }
                        });
            } else {
                if (Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
                    PZAdjustHelper.setPushToken(context, PZFirebaseMessagingService.deviceToken);
                }
                if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
                    PZAppsflyerHelper.updateServerUninstallToken(PZFirebaseMessagingService.deviceToken);
                }
                if (mPushDeviceTokenListener != null) {
                    mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                }
            }
        } else {
            Logger.w("Device Google service not available !");
        }
    }

    /**
     * Passing true runs the Play-services init alone. The HMS path still runs the Play-services
     * init, so both providers may write the shared token.
     */
    public void init(final Context context, PushDeviceTokenListener listener,boolean inputIsGcm) {
        mPushDeviceTokenListener = listener;
        isGcm = inputIsGcm;
        if(!inputIsGcm){
            // Huawei push
            try {
                // If this throws, for example when HMS classes are missing, the Play-services init
                // on the next line is skipped. The Throwable is logged and not rethrown.
                HWPush.init(context);
                init(context,listener);
            }catch (Throwable t){
                Logger.w("Device push fail:"+t.getMessage());
            }
        } else {
            init(context, listener);
        }
    }

    /**
     * Builds the token description from the isGcm field. True gives channel_type "aws" and
     * platform_type "gcm"; false gives "hms" for both. device_type is always "phone". A missing
     * token is sent as "".
     */
    public String getPushDeviceTokenMessage() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // This reads the flag on this instance, not FcmUtils.isGcm, so the two flags can hold
            // different values.
            if (isGcm) {
                jsonObject.put("channel_type", "aws");
                jsonObject.put("device_type", "phone");
                jsonObject.put("platform_type", "gcm");
            } else {
                jsonObject.put("channel_type", "hms");
                jsonObject.put("device_type", "phone");
                jsonObject.put("platform_type", "hms");
            }

            jsonObject.put("device_token", PZFirebaseMessagingService.deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
