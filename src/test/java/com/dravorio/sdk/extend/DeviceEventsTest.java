/*
 * Drives permission requests, headset changes and screen changes through UnityBridge and
 * Robolectric shadows, and checks the one-string answers the SDK sends: "1" or "0" for permissions
 * and headsets, and width/height JSON for the screen. Each test resets HeadsetMonitor's static
 * instance, builds a fresh host and inits the SDK. next() clears the recorder before each action
 * so only that action's answer counts. Permission dialogs and the notification settings page are
 * answered by handing the host an activity result, as the system does.
 */
package com.dravorio.sdk.extend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZNetUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.UnityRecorder;

/** Runtime permissions, headsets, screen changes, each reported to the game. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    private UnityRecorder unity;
    /**
     * Kept as a controller so tests can change its configuration or destroy it.
     */
    private ActivityController<PZUnityPlayerActivity> host;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startGame() throws Exception {
        // The headset monitor is one per process; an earlier test's host left its receiver behind.
        Field monitor = HeadsetMonitor.class.getDeclaredField("_instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        unity = UnityRecorder.install();
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
    }

    /** The next message to that method from now on (earlier tests' wrappers may answer too). */
    private String next(Runnable action, String method) {
        // Cleared before the action runs, so an answer sent during the action is kept and none
        // from before is taken.
        unity.messages.clear();
        action.run();
        return unity.await(method);
    }

    /** The user answers the permission dialog the host opened, and the system hands the answer back. */
    private void answer(int result) {
        // The dialog is the activity the host started for result; its extras name the permissions
        // asked for.
        Intent dialog = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // Only a grant changes the shadow's permission state, so a later hasPermission answers
        // "1"; a denial leaves it ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The result repeats the names with one result each, in the extras a permission request
        // returns.
        shadowOf(host.get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionsAskedGrantedDeniedAndChecked() {
        // Nothing has been granted yet, so the first check answers "0".
        assertEquals("0", next(() -> bridge.hasPermission(PermissionWrapper.MICROPHONE), "AuthorizedCallback"));
        assertEquals("1", next(() -> {
            bridge.requestPermission(PermissionWrapper.MICROPHONE);
            answer(PackageManager.PERMISSION_GRANTED);
        }, "RequestAuthorizationCallback"));
        assertEquals("1", next(() -> bridge.hasPermission(PermissionWrapper.MICROPHONE), "AuthorizedCallback"));
        assertEquals("0", next(() -> {
            bridge.requestPermission(PermissionWrapper.CAMERA);
            answer(PackageManager.PERMISSION_DENIED);
        }, "RequestAuthorizationCallback"));
        // The denial sticks: the check after it is still "0".
        assertEquals("0", next(() -> bridge.hasPermission(PermissionWrapper.CAMERA), "AuthorizedCallback"));

        // Notifications: the settings page, where the user turns them off
        assertEquals("0", next(() -> {
            bridge.requestPermission(PermissionWrapper.NOTIFICATION);
            // Notifications are turned off before the settings page returns, and the answer "0"
            // matches that state. The result code passed back is 0.
            shadowOf((NotificationManager) host.get().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            shadowOf(host.get()).receiveResult(shadowOf(host.get()).getNextStartedActivityForResult().intent, 0, new Intent());
        }, "RequestAuthorizationCallback"));
        assertEquals("0", next(() -> bridge.hasPermission(PermissionWrapper.NOTIFICATION), "AuthorizedCallback"));
    }

    @Test
    public void wiredAndBluetoothHeadsetsPluggedAndUnplugged() {
        // Registering the listener answers at once with the current state: no headset.
        assertEquals("0", next(bridge::setHeadsetConnectListener, "HeadsetCallback"));
        // The wired plug broadcast's state extra is 1 for plugged in and 0 for unplugged.
        assertEquals("1", next(() -> host.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)), "HeadsetCallback"));
        assertEquals("0", next(() -> host.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)), "HeadsetCallback"));
        // A Bluetooth headset counts as on only when it reaches STATE_CONNECTED.
        assertEquals("1", next(() -> host.get().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)), "HeadsetCallback"));
        assertEquals("0", next(() -> host.get().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_DISCONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)), "HeadsetCallback"));
    }

    /** The system tells of a Bluetooth headset going from one state to another. */
    private Runnable bluetooth(int previous, int state) {
        // Sent through the host only when the Runnable runs, so next() can clear the recorder
        // first.
        return () -> host.get().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    @Test
    public void bluetoothHeadsetThatFailsToConnectOrDropsAtOnceIsOff() {
        assertEquals("0", next(bridge::setHeadsetConnectListener, "HeadsetCallback"));
        // A connection attempt that ends disconnected answers "0", as does a connected headset
        // that drops.
        assertEquals("0", next(bluetooth(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTED), "HeadsetCallback"));
        assertEquals("1", next(bluetooth(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED), "HeadsetCallback"));
        assertEquals("0", next(bluetooth(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED), "HeadsetCallback"));
    }

    @Test
    public void headsetIsStillReportedAfterTheFirstHostIsGone() throws Exception {
        // The network receiver is one per process; an earlier test's application may hold it.
        Field receiver = PZNetUtils.NetWorkChangeReceiver.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // The listener is registered while the first host is still alive.
        assertEquals("0", next(bridge::setHeadsetConnectListener, "HeadsetCallback"));
        // The second host is set up before the first is destroyed, so a host exists throughout.
        ActivityController<PZUnityPlayerActivity> second = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        host.pause().stop().destroy();

        // Sent through the second host, the plug still reaches the listener registered under the
        // first.
        assertEquals("1", next(() -> second.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)), "HeadsetCallback"));
    }

    @Test
    public void screenSizeInPixelsAtOnceAndAfterTurningToLandscape() throws Exception {
        // density turns dp into pixels: for example, 640 dp at density 1.5 is 960 px.
        float density = host.get().getResources().getDisplayMetrics().density;
        // The first answer comes at registration, in the starting portrait orientation.
        JSONObject portrait = new JSONObject(next(bridge::setScreenChangedListener, "ScreenChangedCallback"));
        JSONObject landscape = new JSONObject(next(() -> {
            // "+land" adds landscape to the current qualifiers, and configurationChange hands the
            // new configuration to the host.
            RuntimeEnvironment.setQualifiers("+land");
            host.configurationChange();
        }, "ScreenChangedCallback"));

        Configuration now = host.get().getResources().getConfiguration();
        // The (int) cast truncates, so 360.5 px would count as 360.
        assertEquals((int) (now.screenWidthDp * density), landscape.getInt("width"));
        assertEquals((int) (now.screenHeightDp * density), landscape.getInt("height"));
        // Turning swaps the sides: the portrait width comes back as the landscape height.
        assertEquals(portrait.getInt("width"), landscape.getInt("height"));
    }
}
