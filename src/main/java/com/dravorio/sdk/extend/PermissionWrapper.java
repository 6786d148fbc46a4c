/*
 * Requests and checks notification, microphone and camera permissions for an activity, with the
 * mode constants choosing which. requestPermission stores the listener statically, then either
 * opens the notification settings flow or starts a runtime request. The instance registered by
 * initialize receives the runtime result in onRequestPermissionsResult and reports granted or
 * denied to that stored listener. hasPermission answers synchronously through its own listener and
 * leaves the stored one untouched.
 */
package com.dravorio.sdk.extend;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.base.Constants;
import com.dravorio.sdk.notification.PZNotification;

@Keep
public class PermissionWrapper extends ActivityLifecycleAdapter {

    /**
     * Holds only the latest requester. A second requestPermission before the first result arrives
     * replaces it, and the first listener gets no answer.
     */
    private static PermissionResultListener mPermissionResultListener;

    public static final int NOTIFICATION = 0x1;
    public static final int MICROPHONE = 0x2;
    public static final int CAMERA = 0x3;

    @Keep
    public static void initialize() {
        new PermissionWrapper();
    }

    private PermissionWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void requestPermission(final Activity activity, final int mode, final PermissionResultListener listener) {
        mPermissionResultListener = listener;
        // Below API 17, or for an unknown mode, nothing is requested and the listener is never
        // called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switch (mode) {
                case NOTIFICATION:
                    PZNotification.openNotificationSetting(activity, new NotificationPermissionListener() {
                        @Override
                        public void onNotificationPermission(boolean hasPermission) {
                            if (mPermissionResultListener != null) {
                                mPermissionResultListener.onPermissionResult(hasPermission);
                            }
                        }
                    });
                    break;
                case MICROPHONE:
                    // Microphone and camera share one request code, so the result handler cannot
                    // tell them apart. It reports only whether the first permission in the result
                    // was granted.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, Constants.REQUEST_CODE_REQUEST_PERMISSIONS);

                break;
                case CAMERA:
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CODE_REQUEST_PERMISSIONS);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Constants.REQUEST_CODE_REQUEST_PERMISSIONS) {
            if (mPermissionResultListener != null) {
                // An empty results array, which Android returns when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionResultListener.onPermissionResult(true);
                } else {
                    mPermissionResultListener.onPermissionResult(false);
                }
            }
        }
    }

    /**
     * The listener is called directly, so it must be non-null for a known mode. An unknown mode
     * calls nothing.
     */
    public static void hasPermission(Activity activity, int mode, PermissionGrantedListener listener ) {
        switch (mode) {
            case NOTIFICATION:
                listener.onPermissionGranted(NotificationManagerCompat.from(activity).areNotificationsEnabled());
                break;
            case MICROPHONE:
                // Below API 17, microphone and camera are reported as granted without any check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    boolean hasMicrophonePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    listener.onPermissionGranted(hasMicrophonePermission);
                } else {
                    listener.onPermissionGranted(true);
                }
                break;
            case CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    boolean hasCameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    listener.onPermissionGranted(hasCameraPermission);
                } else {
                    listener.onPermissionGranted(true);
                }
                break;
        }
    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Detaches this instance from BaseAppLifecycle on the first onDestroy. After that, this
        // instance no longer carries runtime results to the stored listener.
        BaseAppLifecycle.removeActivityLifecycle(this);
    }

}
