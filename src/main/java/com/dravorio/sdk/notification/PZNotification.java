/*
 * Posts the app's notifications and schedules local ones. A remote message goes straight from
 * displayRemoteNotification into createNotification. A local notification is packed into a
 * broadcast Intent aimed at PZNotificationReceiver and handed to AlarmManager, so it is only built
 * when the alarm fires and the receiver calls back into createNotification. Every posted
 * notification starts from getNotificationBuilder and, from Android O on, uses the channel keyed
 * by the package name that createChannel registers. The static REQUEST_COUNT gives each scheduled
 * alarm its own PendingIntent request code, and cancelAllNotifications walks those codes back down
 * to cancel them.
 */
package com.dravorio.sdk.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravorio.sdk.Listener.NotificationPermissionListener;
import com.dravorio.sdk.base.Constants;
import com.dravorio.sdk.utils.Logger;

import java.util.Calendar;
import java.util.UUID;

public class PZNotification {
    /**
     * Action on every local alarm Intent and the action PZNotificationService's receiver filters
     * on. cancelAllNotifications rebuilds an Intent with this action and the same component, so
     * its PendingIntents match the scheduled ones.
     */
    static final String LOCAL_NOTIFICATION_ACTION = "com.dravorio.local.notification.action";
    /**
     * Set on the launch Intent of remote notifications, marking an activity start that came from a
     * tapped remote notification.
     */
    private static final String REMOTE_NOTIFICATION_ACTION = "com.dravorio.remote.notification.action";
    /**
     * Extra key under which the notification payload is put on the launch Intent, here and in the
     * receiver and service.
     */
    static final String KEY_NOTIFICATION_DATA = "notification_data";

    /**
     * Preferences file and key that cancelAllNotifications reads the request-code count from when
     * the in-memory count is 0.
     */
    static final String PZ_NOTIFICATION_PREFS = "com.dravorio.notification";
    static final String PZ_NOTIFICATION_COUNT = "count";

    /**
     * Given as a class name string. An explicit component sends the broadcast to that manifest
     * receiver directly rather than by action matching.
     */
    private static final String PZ_NOTIFICATION_RECEIVER = "com.dravorio.sdk.notification.PZNotificationReceiver";

    /**
     * Incremented before each alarm is scheduled, so the first alarm in a process uses request
     * code 1. PendingIntent matching ignores extras, so distinct codes keep alarms with the same
     * action and component from replacing each other under FLAG_UPDATE_CURRENT.
     */
    static int REQUEST_COUNT = 0;

    /**
     * Set by openNotificationSetting and held statically until the settings screen returns its
     * result.
     */
    static NotificationPermissionListener mNotificationPermissionListener = null;

    public static void displayRemoteNotification(String message, String audioFileName, String data, Context context) {
        // A null or empty message posts nothing; TextUtils.isEmpty alone would also catch null.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // While the wrapper reports the app in the foreground, no system notification is shown
            // for the message.
            if (PZNotificationWrapper.getInstance().isAppInForeground()) {
                Logger.i("isAppInForeground: " + PZNotificationWrapper.getInstance().isAppInForeground() + ", don't show notification");
                return;
            }
            // The launch Intent is null when the package has no launcher activity; only a non-null
            // Intent gets the action and, when data is non-empty, the payload.
            Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.setAction(REMOTE_NOTIFICATION_ACTION);
                if (!TextUtils.isEmpty(data))
                    intent.putExtra(KEY_NOTIFICATION_DATA, data);
            }

            // FLAG_IMMUTABLE is added from M, the first level that defines it. FLAG_ONE_SHOT lets
            // the PendingIntent be sent only once.
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_ONE_SHOT;
            }
            // A random request code gives each remote notification its own PendingIntent, so a
            // later one does not replace an earlier one's data.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, flags);

            // labelRes 0 means the label is a literal string, read through getApplicationLabel. A
            // positive value is a string resource id. Any other value keeps the "GCM Message"
            // fallback.
            int labelRes = context.getApplicationInfo().labelRes;
            String contentTitle = "GCM Message";
            if (labelRes == 0) {
                contentTitle = pm.getApplicationLabel(context.getApplicationInfo()).toString();
            } else if (labelRes > 0) {
                contentTitle = context.getString(labelRes);
            }

            // Standard layout with no subtitle.
            createNotification(context, pendingIntent, contentTitle, message, audioFileName);

        } catch (Exception e) {
            // Any failure is only printed; nothing is shown and the caller sees no exception.
            e.printStackTrace();
        }
    }

    /**
     * Base builder for every notification here. The channel id is the package name, the same id
     * createChannel registers.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context) {

        // Both icons start as the app icon, and createNotification later replaces the small one.
        // decodeResource returns null for an icon it cannot decode as a bitmap, such as an XML
        // drawable, and the large icon is then left empty.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis());

        // Priority only counts before O; from O on, the channel's importance decides. Both
        // constants are the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    private static void createNotification(Context context, PendingIntent pendingIntent, String contentTitle, String content, String soundName) {
        createNotification(context, pendingIntent, contentTitle, null, content, soundName, false);
    }

    /**
     * Posts one notification and catches every exception, so callers never see a failure. The icon
     * and accent color come from optional app resources looked up by name, and the sound comes
     * from a raw resource or the default. The content is filled as standard text or a custom
     * RemoteViews. From O on, the channel is registered with the sound; before O, the sound is set
     * on the builder. The notification is then posted and the screen woken.
     */
    static void createNotification(Context context, PendingIntent pendingIntent, String contentTitle, String subTitle, String content, String soundName, boolean isCustom) {
        try {
            // getIdentifier returns 0 when the app defines no such drawable, and the app icon is
            // used instead.
            int gcmIconID = context.getResources().getIdentifier("pz_gcm_icon", "drawable", context.getPackageName());
            if (gcmIconID == 0) {
                gcmIconID = context.getApplicationInfo().icon;
            }
            // The same variable holds the resource id first and then the resolved ARGB color. A
            // resolved color of 0 (fully transparent) is treated as no color below.
            int gcmIconColorID = context.getResources().getIdentifier("pz_gcm_icon_color", "color", context.getPackageName());
            if (gcmIconColorID != 0) {
                gcmIconColorID = context.getResources().getColor(gcmIconColorID);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundName != null && !soundName.equalsIgnoreCase("")) {
                defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + soundName);
            }
            Logger.i("createNotification defaultSoundUri = " + defaultSoundUri);
            NotificationCompat.Builder mBuilder =
                    getNotificationBuilder(context);
            // The PendingIntent is what a tap sends. The light and vibration defaults only take
            // effect before O, where there are no channels.
            mBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(gcmIconID)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

            if (gcmIconColorID != 0) {
                mBuilder.setColor(gcmIconColorID);
            }

            // The custom path shows title and text in RemoteViews and ignores subTitle.
            if (isCustom) {
                formatCustomNotification(context, mBuilder, contentTitle, content);
            } else {
                mBuilder
                        .setContentTitle(TextUtils.isEmpty(contentTitle) ? "" : contentTitle)
                        .setContentText(TextUtils.isEmpty(content) ? "" : content);

                if (!TextUtils.isEmpty(subTitle)) {
                    mBuilder.setSubText(subTitle);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From O on, the sound belongs to the channel, not the notification, so the builder's
            // sound is only set on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(context, notificationManager, defaultSoundUri);
            } else {
                mBuilder.setSound(defaultSoundUri);
            }

            // The id is the current time in milliseconds cast to int. Notifications posted at
            // different milliseconds stack rather than replace each other, while two in the same
            // millisecond share an id and the second replaces the first.
            int notiId = (int) System.currentTimeMillis();
            if (notificationManager != null) {
                notificationManager.notify(notiId /* ID of notification */, mBuilder.build());
            }
            wakeUpAndUnlock(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired. The lock is released
     * straight after, so the screen is woken but not held on, and the 60-second timeout only caps
     * the hold.
     */
    private static void wakeUpAndUnlock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Activity.POWER_SERVICE);
        if (powerManager != null) {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wakeLock.acquire(60000);
            wakeLock.release();
        }
    }

    /**
     * Layout and view ids are looked up by name in the app's own resources. The app must supply
     * layout pz_notification_layout with views background, icon, title and message. Drawable
     * pz_notification_bg is optional.
     */
    private static void formatCustomNotification(Context context, NotificationCompat.Builder mBuilder, String contentTitle, String content) {
        int layoutId = context.getResources().getIdentifier("pz_notification_layout", "layout", context.getPackageName());
        int bgId = context.getResources().getIdentifier("background", "id", context.getPackageName());
        int iconId = context.getResources().getIdentifier("icon", "id", context.getPackageName());
        int titleId = context.getResources().getIdentifier("title", "id", context.getPackageName());
        int messageId = context.getResources().getIdentifier("message", "id", context.getPackageName());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        int bgResId = context.getResources().getIdentifier("pz_notification_bg", "drawable", context.getPackageName());
        // The background is only set when the drawable exists.
        if (bgResId > 0) {
            remoteViews.setInt(bgId, "setBackgroundResource", bgResId);
        }

        // The icon is null when it cannot be read or drawn, and the icon view is then left as the
        // layout defines it.
        Bitmap icon = getApplicationIconBitmap(context);
        if (icon != null) {
            remoteViews.setImageViewBitmap(iconId, icon);
        }
        remoteViews.setTextViewText(titleId, TextUtils.isEmpty(contentTitle) ? "" : contentTitle);
        remoteViews.setTextViewText(messageId, TextUtils.isEmpty(content) ? "" : content);
        // The custom view replaces the standard content, so no title or text is set on the builder
        // itself.
        mBuilder.setCustomContentView(remoteViews);
    }

    /**
     * Registers the channel keyed by the package name at high importance. Its name is the app
     * label: its resource, or the literal label when it has none.
     */
    static void createChannel(Context context, NotificationManager notificationManager, Uri defaultSoundUri) throws PackageManager.NameNotFoundException {

        String channelId = context.getPackageName();

        // getPackageInfo throws NameNotFoundException, which this method passes on to its caller.
        int labelId = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).applicationInfo.labelRes;

        String name = labelId != 0 ? context.getResources().getString(labelId)
                : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.setDescription("Puzzle Games");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.WHITE);
        mChannel.enableVibration(true);

        // A null URI, as PZNotificationService passes, leaves the channel's default sound in
        // place.
        if (defaultSoundUri != null && !TextUtils.isEmpty(defaultSoundUri.toString())) {
            mChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
        }
        // The pattern alternates off and on times in milliseconds: wait 100, vibrate 500, then
        // wait 300.
        mChannel.setVibrationPattern(new long[]{100, 500, 300});

        // For an id that already exists, the system only updates name and description and keeps
        // the existing sound and vibration. Only the settings from the first registration
        // therefore take effect.
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * @param context
     * @param title    通知标题
     * @param message  通知文本
     * @param data     点击通知后传递给应用的数据
     * @param delaying 通知的延时秒数，>0
     */
    public static void displayLocalNotification(Context context, String title, String message, String data, String soundName, int delaying) {
        // One-shot notification in the standard layout with no subtitle.
        displayLocalNotification(context, title, null, message, data, soundName, delaying, false);
    }

    /**
     * @param context
     * @param title    通知标题
     * @param message  通知文本
     * @param data     点击通知后传递给应用的数据
     * @param delaying 通知的延时秒数，>0
     */
    public static void displayLocalCustomNotification(Context context, String title, String message, String data, String soundName, int delaying) {
        // Same as displayLocalNotification but shown in the app's custom layout.
        displayLocalNotification(context, title, null, message, data, soundName, delaying, true);
    }

    /**
     * @param context
     * @param title    通知标题
     * @param message  通知文本
     * @param data     点击通知后传递给应用的数据
     * @param delaying 通知的延时秒数，>0
     */
    public static void displayLocalNotification(Context context, String title, String subTitle, String message, String data, String soundName, int delaying, boolean isCustom) {
        // These extra keys must match the ones PZNotificationReceiver and the service's receiver
        // read back.
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.putExtra("package", context.getApplicationInfo().packageName);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("message", message);
        intent.putExtra("data", data);
        intent.putExtra("custom", isCustom);
        // The explicit component delivers the alarm broadcast to PZNotificationReceiver.
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, PZ_NOTIFICATION_RECEIVER));

        try {
            // Strips a single extension, so "ding.mp3" becomes "ding". A name with no dot, or more
            // than one, is passed unchanged. A null soundName throws here and is caught, so no
            // soundName extra is set and the default sound is used.
            String[] items = soundName.split("\\.");
            if (items.length == 2) {
                intent.putExtra("soundName", soundName.split("\\.")[0]);
            } else {
                intent.putExtra("soundName", soundName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A delay of 0 or less fires at the current time.
        Calendar fireTime = Calendar.getInstance();
        if (delaying > 0)
            fireTime.add(Calendar.SECOND, delaying);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Pre-increment gives each call a new request code in this process. The count is raised
        // even if the alarm manager turns out to be missing below.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, ++REQUEST_COUNT, intent, flags);
        if (alarmManager == null) return;

        // From M, the alarm fires exactly even in Doze. Lollipop to L-MR1 uses an alarm clock
        // whose show intent is the same broadcast. KitKat uses setExact, and older versions use
        // set, which is already exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireTime.getTimeInMillis(), broadcast);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fireTime.getTimeInMillis(), broadcast), broadcast);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireTime.getTimeInMillis(), broadcast);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime.getTimeInMillis(), broadcast);
            }

        }
    }

    /**
     * @param context
     * @param title    通知标题
     * @param message  通知文本
     * @param data     点击通知后传递给应用的数据
     * @param delaying 通知的首次延时秒数，>0  循环通知延时按interval
     * @param interval 每次间隔的秒数
     */
    public static void displayLocalRepeatNotification(Context context, String title, String message, String data, String soundName, int delaying, long interval) {
        // Repeating notification with no subtitle.
        displayLocalRepeatNotification(context, title, null, message, data, soundName, delaying, interval);
    }

    /**
     * @param context
     * @param title    通知标题
     * @param message  通知文本
     * @param data     点击通知后传递给应用的数据
     * @param delaying 通知的首次延时秒数，>0  循环通知延时按interval
     * @param interval 每次间隔的秒数
     */
    public static void displayLocalRepeatNotification(Context context, String title, String subTitle, String message, String data, String soundName, int delaying, long interval) {
        // Same extras as the one-shot path except "custom", so the notification always uses the
        // standard layout.
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.putExtra("package", context.getApplicationInfo().packageName);
        intent.putExtra("title", title);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("message", message);
        intent.putExtra("data", data);
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, PZ_NOTIFICATION_RECEIVER));

        try {
            String[] items = soundName.split("\\.");
            if (items.length == 2) {
                intent.putExtra("soundName", soundName.split("\\.")[0]);
            } else {
                intent.putExtra("soundName", soundName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first firing is delayed; later ones follow interval.
        Calendar fireTime = Calendar.getInstance();
        if (delaying > 0)
            fireTime.add(Calendar.SECOND, delaying);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent broadcast = PendingIntent.getBroadcast(context, ++REQUEST_COUNT, intent, flags);

        if (alarmManager != null) {
            // interval is in seconds, so 3600 becomes 3600000 ms. From KitKat on, the system
            // treats setRepeating alarms as inexact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime.getTimeInMillis(), 1000 * interval, broadcast);
        }
    }

    /**
     * Only forces the wrapper singleton to be created.
     */
    public static void startLocalNotificationService(Context context) {
        PZNotificationWrapper.getInstance();
    }

    /**
     * Removes notifications already posted; scheduled alarms are left alone.
     */
    public static void clearAllNotifications(Activity activity) {
        Logger.i("[PZNotification] cancelAllNotification");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Cancels scheduled alarms by rebuilding a PendingIntent for each request code. PendingIntent
     * matching ignores extras, so an Intent with the same action and component plus the same code
     * is enough for AlarmManager.cancel to remove that alarm.
     */
    public static void cancelAllNotifications(Context context) {
        Logger.i("[PZNotification] clearAllNotificationAlarm");

        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, PZ_NOTIFICATION_RECEIVER));

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // A count of 0 in memory, as in a new process, falls back to the value stored in
            // preferences, or 0 if none is stored.
            if (REQUEST_COUNT == 0) {
                SharedPreferences preferences = context.getSharedPreferences(PZ_NOTIFICATION_PREFS, Activity.MODE_PRIVATE);
                REQUEST_COUNT = preferences.getInt(PZ_NOTIFICATION_COUNT, 0);
            }


            // The count runs down to 0 inclusive, so a count of 3 cancels codes 3, 2, 1 and 0.
            for (int i = REQUEST_COUNT; i >= 0; i--) {
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), i, intent, flags);
                manager.cancel(pendingIntent);
            }
            // Reset so the next scheduled alarm uses code 1 again.
            REQUEST_COUNT = 0;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        Logger.i("[PZNotification] isNotificationEnabled " + NotificationManagerCompat.from(context).areNotificationsEnabled());
        // Reports the app-level notification switch.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The listener is kept for when the settings screen returns. The caller's onActivityResult
     * must match request code Constants.REQUEST_CODE_NOTIFICATION_PERMISSION. If the notification
     * settings screen cannot start, the app details page opens instead.
     */
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener listener) {
        mNotificationPermissionListener = listener;
        try {
            Intent intent = new Intent();
            // Below O the Intent gets no action here, only the extras on the Lollipop branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                // The channel extra uses the package name, the same id createChannel registers.
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_NOTIFICATION_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback: the app details page, reported under the same request code.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Returns null when the package cannot be found. From O on, it also returns null when the icon
     * is neither a bitmap nor an adaptive drawable.
     */
    private static synchronized Bitmap getApplicationIconBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            // AndroidO 版本以下  直接获取appIcon即可
            // 这里的判断不能去掉，否则 bitmap = ((BitmapDrawable) icon).getBitmap(); 会在版本O以上崩溃
            // java.lang.ClassCastException: android.graphics.drawable.AdaptiveIconDrawable cannot be cast to android.graphics.drawable.BitmapDrawable

            Drawable icon = pm.getApplicationIcon(info);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (icon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } else if (icon instanceof AdaptiveIconDrawable) {
                    // An adaptive icon is drawn onto a new ARGB bitmap at its intrinsic size.
                    bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                }
            } else {
                bitmap = ((BitmapDrawable) icon).getBitmap();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
