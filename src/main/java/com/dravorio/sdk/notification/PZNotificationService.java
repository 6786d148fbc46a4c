/*
 * A started service that, while it runs, handles LOCAL_NOTIFICATION_ACTION broadcasts through a
 * runtime receiver the same way PZNotificationReceiver does, then posts through
 * PZNotification.createNotification. Unlike that receiver, it always opens this app's own launch
 * Intent, ignoring the "package" extra, and uses request code 0. Each start command makes sure the
 * channel exists and briefly enters the foreground. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it only works between the two.
 */
package com.dravorio.sdk.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dravorio.sdk.utils.Logger;

@SuppressWarnings("unused")
public class PZNotificationService extends Service {


    /**
     * Skips posting while the wrapper reports the app in the foreground, or when the broadcast has
     * no extras.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("PZNotificationService receiver onReceive !");
            if (PZNotificationWrapper.getInstance().isAppInForeground()) {
                Logger.i("isAppInForeground: " + PZNotificationWrapper.getInstance().isAppInForeground() + ", don't show notification");
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) return;

            // Opens this service's own package and does not read the "package" extra.
            Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);

            //extra data
            String data = (String) bundle.get("data");
            if (launcherIntent != null && data != null)
                launcherIntent.putExtra(PZNotification.KEY_NOTIFICATION_DATA, data);

            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Every notification from this receiver uses request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, flags);

            String contentTitle = (String) bundle.get("title");
            String subTitle = (String) bundle.get("sub_title");
            String content = (String) bundle.get("message");
            // soundName arrives without extension, already stripped by the scheduling methods.
            String soundName = (String) bundle.get("soundName");
            // repeating notifications carry no "custom" extra
            boolean isCustom = bundle.getBoolean("custom");
            //内置通知标题
            if (TextUtils.isEmpty(contentTitle)) {
                int labelRes = context.getApplicationInfo().labelRes;
                if (labelRes == 0) {
                    // labelRes 0 means a literal label; a positive value is a string resource.
                    contentTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                } else if (labelRes > 0) {
                    contentTitle = context.getString(labelRes);
                }
            }
            PZNotification.createNotification(context, pendingIntent, contentTitle, subTitle, content, soundName, isCustom);
        }
    };

    /**
     * Used as the foreground notification id. startForeground needs a nonzero id, and process ids
     * are positive.
     */
    private final int PID = android.os.Process.myPid();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PZNotification.LOCAL_NOTIFICATION_ACTION);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same builder and channel id as ordinary notifications, so the foreground notification
        // goes to the app's main channel.
        NotificationCompat.Builder builder = PZNotification.getNotificationBuilder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // A null sound leaves the default. If this runs before createNotification, the
                // channel keeps the default sound, because later registrations cannot change it.
                PZNotification.createChannel(this, notificationManager, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Enters the foreground with the base notification, then leaves it and removes the
        // notification at once.
        startForeground(PID, builder.build());
        stopForeground(true);
        stopForeground(false);
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // Intent may be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
