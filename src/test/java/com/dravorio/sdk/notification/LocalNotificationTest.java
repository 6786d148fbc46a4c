/*
 * Drives local notifications through UnityBridge and the shadowed AlarmManager and
 * NotificationManager. Each scheduled notification becomes an alarm; alarmGoesOff fires the next
 * one, and the test then inspects what was posted. A notification is only posted when its alarm
 * fires while the host is paused or stopped; with the host in front nothing appears. Each test
 * starts the host and initialises the SDK, waiting for PassportInitCallback, then takes both
 * system services from the activity. The tests cover the tap bringing data back to the game, a
 * custom layout, repeating alarms, clear versus cancel, and the permission round trip through
 * settings.
 */
package com.dravorio.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZNetUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.UnityRecorder;

/** Local notifications (one-shot, custom, repeating), clear and cancel, the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private UnityRecorder unity;
    private ActivityController<PZUnityPlayerActivity> host;
    private final UnityBridge bridge = new UnityBridge();
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
        alarms = (AlarmManager) host.get().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) host.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next alarm the SDK set goes off, as the system's alarm service would set it off. */
    private ShadowAlarmManager.ScheduledAlarm alarmGoesOff() {
        // This takes the earliest scheduled alarm without waiting for its time. Idling the main
        // looper after firing lets the delivered intent be handled before the test looks for
        // notifications.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    @Test
    public void notificationShowsWhileTheGameIsAwayAndItsTapBringsItsDataBack() throws Exception {
        long now = System.currentTimeMillis();
        bridge.displayLocalNotification("{\"title\":\"Energy full\",\"subtitle\":\"Farm\",\"message\":\"Come back\","
                + "\"data\":\"energy=5\",\"audioName\":\"coin.mp3\",\"delay\":60}");
        // delay is in seconds, so 60 gives now + 60000 ms, with 2 seconds of slack for the time
        // taken before the call.
        assertEquals(now + 60000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 2000);

        // The host goes to the background first, because an alarm firing while it is in front
        // posts nothing.
        host.pause().stop();
        alarmGoesOff();
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification n = shown[0].getNotification();
        assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Farm", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // Sending the content intent starts the activity. Its intent is read back and given to the
        // restarted host as a new intent, which passes the data field "energy=5" to the game.
        n.contentIntent.send();
        Intent tapped = shadowOf(host.get()).getNextStartedActivity();
        host.restart().newIntent(tapped).resume();
        assertEquals("energy=5", unity.await("RecvNotificationCallback"));
    }

    @Test
    public void notificationShowsWhileTheGameIsAwayAfterItsFirstScreenWasClosed() throws Exception {
        // The network receiver is one per process; an earlier test's application may hold it.
        Field receiver = PZNetUtils.NetWorkChangeReceiver.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        // A null target sets the static field, so setting up the second activity registers a
        // receiver of its own.
        receiver.set(null, null);
        host.pause().stop();
        // The second host is built while the first is only stopped, and then the first is
        // destroyed. The notification is therefore scheduled with only the second host alive, and
        // it must still show once that host is in the background.
        ActivityController<PZUnityPlayerActivity> second = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        host.destroy();
        bridge.displayLocalNotification("{\"title\":\"Energy full\",\"message\":\"Come back\",\"delay\":60}");

        second.pause().stop();
        alarmGoesOff();
        assertEquals(1, notifications.getActiveNotifications().length);
    }

    @Test
    public void notificationShowsForAnAppWhoseLabelIsALiteral() throws Exception {
        Context app = host.get().getApplicationContext();
        for (ApplicationInfo info : new ApplicationInfo[]{app.getApplicationInfo(),
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo}) {
            // Both the app's ApplicationInfo and the package manager's copy get labelRes 0 and a
            // plain nonLocalizedLabel, so no string resource backs the label.
            info.labelRes = 0;
            info.nonLocalizedLabel = "Farm Days";
        }
        bridge.displayLocalNotification("{\"title\":\"Energy full\",\"message\":\"Come back\",\"delay\":60}");

        host.pause().stop();
        alarmGoesOff();
        assertEquals(1, notifications.getActiveNotifications().length);
        // The channel takes the package name as its id and the app's literal label as its name.
        assertEquals("Farm Days", notifications.getNotificationChannel(app.getPackageName()).getName().toString());
    }

    @Test
    public void customStyleShowsItsLayoutAndNothingShowsWhileTheGameIsInFront() {
        String crops = "{\"style\":1,\"title\":\"Crops ready\",\"message\":\"Harvest now\",\"data\":\"crops=1\",\"delay\":30}";
        bridge.displayLocalNotification(crops);
        // The first alarm fires while the host is still resumed, so nothing is posted.
        alarmGoesOff();
        assertEquals(0, notifications.getActiveNotifications().length);

        bridge.displayLocalNotification(crops);
        // A pause alone, with no stop, is enough for the second alarm to post.
        host.pause();
        alarmGoesOff();
        Notification n = notifications.getActiveNotifications()[0].getNotification();
        // Layout and view ids are looked up by name in the app's own resources. Style 1 posts the
        // pz_notification_layout RemoteViews.
        assertEquals(host.get().getResources().getIdentifier("pz_notification_layout", "layout", host.get().getPackageName()),
                n.contentView.getLayoutId());
        TextView title = n.contentView.apply(host.get(), null).findViewById(
                host.get().getResources().getIdentifier("title", "id", host.get().getPackageName()));
        assertEquals("Crops ready", title.getText().toString());
    }

    @Test
    public void repeatingNotificationGoesOffAgainAfterItsInterval() {
        // After title, message and data come an empty argument, then 10 and 86400. The 86400 is
        // the interval in seconds, which shows up below as 86400000 ms.
        bridge.displayLocalRepeatNotification("Daily gift", "Your gift is waiting", "gift=daily", "", 10, 86400);
        host.pause();
        ShadowAlarmManager.ScheduledAlarm first = alarmGoesOff();

        assertEquals(86400000, first.interval);
        // After firing, the next scheduled alarm is due exactly one interval after the first.
        assertEquals(first.triggerAtTime + 86400000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals("Daily gift", notifications.getActiveNotifications()[0].getNotification()
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void clearTakesTheShownOnesAwayAndCancelTheScheduledOnesAlsoAfterTheGameWasAway() {
        // A one-shot due in 10 s and a repeating alarm due in 600 s; only the earlier one fires,
        // and the repeating one stays scheduled.
        bridge.displayLocalNotification("{\"title\":\"Soon\",\"message\":\"a\",\"delay\":10}");
        bridge.displayLocalRepeatNotification("Later", "b", "", "", 600, 3600);
        host.pause().stop();
        alarmGoesOff();
        // The shown notification stays after the host returns to the front.
        host.restart().resume();
        assertEquals(1, notifications.getActiveNotifications().length);

        // clear removes shown notifications and cancel removes scheduled alarms; reaching zero on
        // both counts needs both calls.
        bridge.clearAllNotifications();
        bridge.cancelAllNotifications();
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationPermissionAndTheSettingsPageItsReturnReports() {
        // Each hasGranted call answers through HasGrantedCallback. The first call comes before
        // notifications are disabled, so answer 1 is "1" and answer 2 is "0".
        bridge.hasGranted(0);
        shadowOf(notifications).setNotificationsEnabled(false);
        bridge.hasGranted(0);
        assertEquals("1", unity.await("HasGrantedCallback", 1));
        assertEquals("0", unity.await("HasGrantedCallback", 2));

        bridge.openNotificationSetting();
        // The settings page is opened for a result, so the activity hears when the user comes back
        // from it.
        ShadowActivity.IntentForResult settings = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // The returned intent is empty. The game's answer is the permission state read on return,
        // here enabled, so "1".
        shadowOf(host.get()).receiveResult(settings.intent, 0, new Intent());
        assertEquals("1", unity.await("RegistNotificationsCallback"));
    }
}
