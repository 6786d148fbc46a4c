/*
 * Checks the core bridge on an FPUnityPlayerActivity host. It covers init with a server time,
 * device information answered at once, and device values returned through a Unity callback. It
 * also covers deep links delivered on resume and replayed to a later handler, dialogs shown on the
 * host, and events reaching the log agent server. The host is kept as an ActivityController so a
 * test can pause it, give it a new intent and resume it. The event test needs FPX initialised on a
 * PZUnityPlayerActivity before events are sent.
 */
package com.obterex.sdk.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.fpx.bridge.FPXBridge;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LogAgentServer;
import testsupport.UnityRecorder;

/** The core bridge on its host: init, device information, deep links, dialogs, events. */
@RunWith(RobolectricTestRunner.class)
public class FPSdkCoreBridgeTest {

    private UnityRecorder unity;
    private ActivityController<FPUnityPlayerActivity> host;

    @Before
    public void startHost() {
        unity = UnityRecorder.install();
        // The controller, not the activity, is kept so the deep-link test can drive the lifecycle.
        host = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        FPSdkCoreBridge.setGameObjectName("FPSDKCallback");
    }

    @Test
    public void initSyncsTheServerClockBeforeKeepingTheInstallTime() {
        // Clearing the core preferences removes any earlier install time, so init has to write a
        // new one.
        FPSDK.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE).edit().clear().commit();
        FPSdkCoreBridge.setDebug(true);
        FPSdkCoreBridge.init("{\"serverTime\":1765000000000}");

        long installTs = FPSDK.getAppContext().getSharedPreferences("fp_sdk__core_pref", Context.MODE_PRIVATE)
                .getLong("FP_SDK__APP_INSTALL_TS", -1);
        // The stored install time must fall within 60000 ms after the given server time, which
        // holds only if the clock was synced before the install time was kept.
        assertTrue("install time " + installTs, installTs >= 1765000000000L && installTs < 1765000060000L);
        assertTrue(FPSdkCoreBridge.getLocalConfig().contains("\"packageChannel\""));
    }

    @Test
    public void deviceInformationIsAnsweredAtOnce() {
        assertEquals("android", FPSdkCoreBridge.getOS());
        // The version string follows the Android SDK level the Robolectric tests run at.
        assertEquals("35", FPSdkCoreBridge.getOsVersion());
        // The device id is expected as 32 lowercase hex characters; the time zone as a sign and
        // hh:mm; the resolution as width*height followed by the density in ppi.
        assertTrue(FPSdkCoreBridge.getDeviceId().matches("[0-9a-f]{32}"));
        assertTrue(FPSdkCoreBridge.getDeviceTimeZone().matches("[+-]\\d\\d:\\d\\d"));
        assertTrue(FPSdkCoreBridge.getResolution().matches("\\d+\\*\\d+ \\(~\\d+ ppi density\\)"));
        assertTrue(FPSdkCoreBridge.isGooglePlayServicesAvailable());
    }

    @Test
    public void gaidDeviceLevelAndCpuFrequencyComeBackToUnity() throws Exception {
        // All three are answered later through one callback name, each as a JSON object with a
        // single key.
        FPSdkCoreBridge.getGaid();
        FPSdkCoreBridge.getDeviceLevel();
        FPSdkCoreBridge.getCPUMaxFreq();

        Set<String> keys = new HashSet<>();
        for (int i = 1; i <= 3; i++) {
            // The three answers can come in any order, so only the set of first keys is compared.
            keys.add(new JSONObject(unity.await("FPSDKCoreDeviceInfoCallback", i)).keys().next());
        }
        assertEquals(Set.of("gaid", "deviceLevel", "CPUMaxFreqKHz"), keys);
    }

    @Test
    public void aDeepLinkReachesUnityOnResumeAndAgainForALaterHandler() {
        // The handler is set before the link arrives; resume then delivers the intent's link to
        // Unity.
        FPSdkCoreBridge.setDeepLinkHandler();
        host.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://reward?id=7"))).resume();

        assertEquals("mygame://reward?id=7", unity.await("FPSDKCoreReceiveDeepLinkCallback"));
        // A second handler gets the last link again as callback 2 without a new intent.
        FPSdkCoreBridge.setDeepLinkHandler();
        assertEquals("mygame://reward?id=7", unity.await("FPSDKCoreReceiveDeepLinkCallback", 2));
    }

    @Test
    public void displayDialogShowsItOnTheHost() {
        FPSdkCoreBridge.displayDialog("Update", "A new version is ready.", "OK", "Later");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle());
        // The negative button dismisses the dialog once the main looper runs.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eventsReachTheLogAgentServiceOnceFpxIsStarted() throws Exception {
        LogAgentServer.start();
        // This event is sent before FPX is initialised, and the single event asserted below shows
        // it is not delivered.
        FPSdkCoreBridge.traceEvent("level_up", "custom", "{\"level\":5}");
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        FPXBridge.init("{\"gameId\":\"1001\"}");
        FPSdkCoreBridge.setLogAgentExtData("region", "eu-west");
        // An event with an empty name is dropped, so only quest_done reaches the server.
        FPSdkCoreBridge.traceEvent("", "custom", null);
        FPSdkCoreBridge.traceEvent("quest_done", "custom", "{\"quest\":\"q12\"}");

        // Waits up to ten seconds for the first event, then 200 ms more so that any further event
        // would also arrive before the count is checked.
        for (long end = System.currentTimeMillis() + 10000; LogAgentServer.EVENTS.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        LogAgentServer.stop();
        assertEquals(1, LogAgentServer.EVENTS.size());
        JSONObject event = LogAgentServer.EVENTS.get(0);
        // The sent event carries the name and tag, the extra JSON passed with it, the ext data set
        // earlier, and the game id from the FPX init.
        assertEquals("quest_done custom q12 eu-west 1001", event.getString("name") + " " + event.getString("tag") + " "
                + event.getJSONObject("extra").getString("quest") + " " + event.getJSONObject("ext").getString("region")
                + " " + event.getString("game_id"));
    }
}
