/*
 * Turns local alarm broadcasts from PZNotification into posted notifications. It reads the extras,
 * builds a PendingIntent that opens the named package's launcher activity with the payload, and
 * hands everything to PZNotification.createNotification. Nothing is shown while the app is in the
 * foreground, when the broadcast has no extras, or when the "package" extra is empty.
 */
package com.dravorio.sdk.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

@SuppressWarnings("unused")
public class PZNotificationReceiver extends BroadcastReceiver {

    /**
     * Post-incremented for each broadcast, starting at 0 in each new process. Each notification
     * thus gets its own PendingIntent and keeps its own data instead of being replaced under
     * FLAG_UPDATE_CURRENT.
     */
    private static int REQUEST_CODE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("PZNotificationReceiver onReceive !");
        if (PZNotificationWrapper.getInstance().isAppInForeground()) {
            Logger.i("isAppInForeground: " + PZNotificationWrapper.getInstance().isAppInForeground() + ", don't show notification");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) return;

        String packageName = (String) extras.get("package");
        if (packageName == null || packageName.length() == 0) {
            Logger.e("PZNotificationReceiver onReceive 'package' is empty, not show notification !");
            return;
        }

        PackageManager pm = context.getPackageManager();
        // Null when the package has no launcher activity, in which case the payload is not
        // attached.
        Intent launcherIntent = pm.getLaunchIntentForPackage(packageName);

        //extra data
        String data = (String) extras.get("data");
        if (launcherIntent != null && data != null)
            launcherIntent.putExtra(PZNotification.KEY_NOTIFICATION_DATA, data);

        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE++, launcherIntent, flags);

        String contentTitle = (String) extras.get("title");
        String subTitle = (String) extras.get("sub_title");
        String content = (String) extras.get("message");
        String soundName = (String) extras.get("soundName");
        // repeating notifications carry no "custom" extra
        boolean isCustom = extras.getBoolean("custom");
        //内置通知标题
        if (TextUtils.isEmpty(contentTitle)) {
            // Same title fallback as remote notifications: literal label when labelRes is 0, the
            // string resource when it is positive.
            int labelRes = context.getApplicationInfo().labelRes;
            if (labelRes == 0) {
                contentTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            } else if (labelRes > 0) {
                contentTitle = context.getString(labelRes);
            }
        }

        PZNotification.createNotification(context, pendingIntent, contentTitle, subTitle, content, soundName, isCustom);
    }
}
