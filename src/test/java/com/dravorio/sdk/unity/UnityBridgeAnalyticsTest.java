/*
 * Checks that UnityBridge's analytics calls reach each target: rows on the MBI collection server,
 * Firebase Analytics and Crashlytics, AppsFlyer, Adjust, the Facebook event logger, and
 * RUMCallback messages to Unity. Before each test the static lists those libraries record into are
 * emptied, then the collection server and a Unity recorder start. Because of this, orders and
 * counts compare only what that test caused. Rows are awaited from the server by event name, and
 * the bridge's attribute getters are compared with what those rows carried. The After step closes
 * any StoreSession a test opened and stops the server.
 */
package com.dravorio.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.StoreSession.GEMS;

import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.BasePlatform;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MbiServer;
import testsupport.MbiRows;
import testsupport.NewProcessApplication;
import testsupport.StoreSession;
import testsupport.UnityRecorder;

/** The game's analytics calls through UnityBridge: events, MBI attributes, Firebase and crash reports, RUM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcessApplication.class)
public class UnityBridgeAnalyticsTest {

    private final UnityBridge bridge = new UnityBridge();
    private UnityRecorder unity;
    /**
     * Set only by the tests that need a store session; it stays null otherwise, which stop()
     * checks before closing it.
     */
    private StoreSession game;

    @Before
    public void start() throws Exception {
        // The lists are static and outlive earlier tests in the same run, so they are emptied
        // before the server starts taking new rows.
        clearKeptCalls();
        MbiServer.start();
        unity = UnityRecorder.install();
    }

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.close();
        }
        MbiServer.stop();
    }

    /** Empties what the collection server and the analytics stand-ins kept in earlier tests. */
    private static void clearKeptCalls() {
        MbiServer.ROWS.clear();
        MbiServer.BATCHES.clear();
        FirebaseAnalytics.EVENTS.clear();
        FirebaseAnalytics.USER_PROPERTIES.clear();
        FirebaseCrashlytics.EXCEPTIONS.clear();
        FirebaseCrashlytics.CUSTOM_KEYS.clear();
        AppsFlyerLib.EVENTS.clear();
        PZAdjustHelper.EVENTS.clear();
        Adjust.SESSION_CALLBACK_PARAMETERS.clear();
        AppEventsLogger.LOGGED.clear();
    }

    @Test
    public void traceEventGoesToTheBackendItsTypeNamesAndTheTutorialToEach() throws Exception {
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        bridge.initNativeSDK("{}");
        unity.await("PassportInitCallback");
        // Going by the assertions, type 1 reaches the Facebook logger, 2 Firebase, 3 Adjust with
        // the name as its token, and 7 AppsFlyer. The unknown name under type 5 and the non-JSON
        // parameters under type 6 reach none of them.
        bridge.traceEvent(1, "fb_mobile_level_achieved", "{\"fb_level\":\"4\"}");
        bridge.traceEvent(2, "level_up", "{\"level\":4}");
        bridge.traceEvent(3, "evlevel", "{\"level\":\"4\"}");
        bridge.traceEvent(7, "af_level_achieved", "{\"af_level\":4}");
        bridge.traceEvent(5, "unknown_type", "{}");
        bridge.traceEvent(6, "not_json", "level four");
        // The test expects msg_type to leave the detail and become the row's sub_event, while boss
        // stays in detail and the tag is custom.
        bridge.traceEvent(6, "boss_fight", "{\"boss\":\"hydra\",\"msg_type\":\"win\"}");
        // One call sends a tutorial event to each target: fb_mobile_tutorial_completion,
        // tutorial_complete, af_tutorial_completion and evtutorial.
        bridge.traceCompleteTutorial();

        JSONObject boss = MbiRows.await("boss_fight");
        assertEquals("hydra", boss.getJSONObject("detail").getString("boss"));
        assertEquals("win", boss.getString("sub_event"));
        assertEquals("custom", boss.getString("event_tag"));
        // A row for not_json is never expected, because its parameters are not JSON.
        assertFalse(MbiRows.events().contains("not_json"));
        List<String> facebook = new ArrayList<>();
        for (AppEventsLogger.Event e : AppEventsLogger.LOGGED) {
            facebook.add(e.name);
        }
        assertEquals(List.of("fb_mobile_level_achieved", "fb_mobile_tutorial_completion"), facebook);
        assertEquals("4", AppEventsLogger.LOGGED.get(0).parameters.getString("fb_level"));
        assertEquals(List.of("level_up", "tutorial_complete"), names(FirebaseAnalytics.EVENTS));
        assertEquals(4, FirebaseAnalytics.EVENTS.get(0).second.getInt("level"));
        // "App First Launch" and evfirst come first because the host's first launch sends them
        // before any traceEvent.
        assertEquals(List.of("App First Launch", "af_level_achieved", "af_tutorial_completion"), names(AppsFlyerLib.EVENTS));
        assertEquals(List.of("evfirst", "evlevel", "evtutorial"), tokens());
    }

    @Test
    public void mbiPropertiesGoWithEachRowAndTheAttributesAnswerAtOnce() throws Exception {
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        // Waiting for launch_start first makes sure the first row has gone out before the
        // properties are set, so guild_join is the row that must carry them.
        MbiRows.await("launch_start");
        bridge.initNativeSDK("{}");
        bridge.setMBIProperty("appsflyer_id", "af-test-1");
        bridge.setMBIProperty("guild", "dragons");
        bridge.traceEvent(6, "guild_join", "{}");

        JSONObject row = MbiRows.await("guild_join");
        assertEquals("af-test-1", row.getJSONObject("properties").getString("appsflyer_id"));
        assertEquals("dragons", row.getJSONObject("properties").getString("guild"));
        JSONObject properties = new JSONObject(bridge.getMBIProperties());
        assertEquals("dragons", properties.getString("guild"));
        // The row and getMBIProperties must report one device_id, so both read the same property
        // set.
        assertEquals(row.getJSONObject("properties").getString("device_id"), properties.getString("device_id"));
        JSONObject basics = new JSONObject(bridge.getMBIBasics());
        assertEquals(row.getString("launch_id"), basics.getString("launch_id"));
        assertEquals("dravorio", basics.getString("app_id"));
        assertEquals("1001", new JSONObject(bridge.getBIAttrs()).getString("app_id"));
        assertEquals("google_play", new JSONObject(bridge.getKPIAttrs()).getString("pkg_channel"));
        // The configured MBI tag ends in ".client.bi", while getMBIBasics above reports its app_id
        // without that suffix.
        assertEquals("dravorio.client.bi", new JSONObject(bridge.getConfigAttrs()).getJSONObject("MBI").getString("tag"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()),
                new JSONObject(bridge.getAPFBaseAttrs()).getString("appsflyer_id"));
        assertEquals("Organic", new JSONObject(bridge.getADJAttribution()).getString("trackerName"));
        bridge.setExtendDeviceAttrs("{\"gpu\":\"Mali-G78\"}");
        // The second call is not JSON; the gpu value from the first call must survive it.
        bridge.setExtendDeviceAttrs("not json");
        assertEquals("Mali-G78", BasePlatform.getExtendDeviceInfo().get("gpu"));
    }

    @Test
    public void anMbiPropertySetBeforeTheFirstRowKeepsTheDeviceAttributes() throws Exception {
        // Set before any host exists; the first row must hold this property merged with the device
        // attributes, not in place of them.
        bridge.setMBIProperty("guild", "dragons");
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();

        JSONObject properties = MbiRows.await("launch_start").getJSONObject("properties");
        assertEquals("dragons", properties.getString("guild"));
        assertFalse(properties.getString("device_id").isEmpty());
    }

    @Test
    public void mbiBasicsAnswerForAConfiguredTagWithoutTheClientSuffix() throws Exception {
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        // For a tag with no client suffix, the whole tag is expected back as app_id.
        PZChannelConfig.getInstance().setTag_MBI("dravorio");

        assertEquals("dravorio", new JSONObject(bridge.getMBIBasics()).getString("app_id"));
    }

    @Test
    public void apfAttributesCarryTheAdIdTheLoggedInUserAndTheTimeOfEachCall() throws Exception {
        game = new StoreSession("google_play", false);
        String gaid = MbiRows.await("launch_start").getJSONObject("properties").getString("gaid");
        JSONObject first = new JSONObject(game.bridge.getAPFBaseAttrs());
        game.bridge.login(1);
        // Waiting for the first PassportCallback makes sure a logged-in user id exists before the
        // second read.
        game.json("PassportCallback", 1);
        Thread.sleep(1100); // event_time counts in seconds

        JSONObject later = new JSONObject(game.bridge.getAPFBaseAttrs());
        assertFalse(gaid.isEmpty());
        assertEquals(gaid, first.getString("advertising_id"));
        assertEquals(game.bridge.getCurrentUserId(), later.getString("customer_user_id"));
        // The two reads are more than a second apart, so their second-based event_time values must
        // differ.
        assertNotEquals(first.getString("event_time"), later.getString("event_time"));
    }

    @Test
    public void userPropertiesSessionTimeoutAndCrashReportsReachFirebase() {
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        // Both calls write Firebase user properties; the numeric level 4 is expected back as the
        // string "4".
        bridge.setUserProperties("{\"vip\":\"gold\"}");
        bridge.doReportUserGameInfoData("{\"level\":4}");
        bridge.setSessionTimeoutDuration(600000L);
        bridge.setCrashlyticsUserId("player-9001");
        // Each custom key must keep its JSON type when set: string, int and boolean.
        bridge.setCrashlyticsCustomKey("{\"stage\":\"boss\",\"retries\":3,\"hard\":true}");
        bridge.recordException("BossError", "hydra has no heads", "[{\"class\":\"Hydra\",\"method\":\"Attack\",\"file\":\"Hydra.cs\",\"line\":42}]");
        // A stack that is not a JSON array is expected to record nothing, which is why only one
        // exception is counted.
        bridge.recordException("BossError", "again", "not a stack");

        assertEquals(Map.of("vip", "gold", "level", "4"), FirebaseAnalytics.USER_PROPERTIES);
        assertEquals(600000L, FirebaseAnalytics.sessionTimeoutMillis);
        assertEquals("player-9001", FirebaseCrashlytics.userId);
        assertEquals(Map.of("stage", "boss", "retries", 3, "hard", true), FirebaseCrashlytics.CUSTOM_KEYS);
        assertEquals(1, FirebaseCrashlytics.EXCEPTIONS.size());
        assertEquals("hydra has no heads", FirebaseCrashlytics.EXCEPTIONS.get(0).getMessage());
        // The first frame is built from the JSON frame's class, method, file and line fields.
        assertEquals(new StackTraceElement("Hydra", "Attack", "Hydra.cs", 42), FirebaseCrashlytics.EXCEPTIONS.get(0).getStackTrace()[0]);
    }

    @Test
    public void apiCostAndPurchaseDetailsReachUnityAsRumCallbacks() throws Exception {
        game = new StoreSession("google_play", false);
        // The purchase starts before login, so the first RUMCallback is a purchasing event whose
        // action is login, and the second is the API cost of the login call.
        game.pay(GEMS, false);
        game.payment(0, 1);
        game.bridge.login(1);
        game.json("PassportCallback", 1);

        JSONObject purchasing = game.json("RUMCallback", 1);
        assertEquals("purchasing", purchasing.getString("ev"));
        assertEquals("login", purchasing.getJSONObject("attrs").getString("action"));
        JSONObject apicost = game.json("RUMCallback", 2);
        assertEquals("apicost", apicost.getString("ev"));
        assertTrue(apicost.getJSONObject("attrs").getString("url").endsWith("/api/v2/login"));
        assertEquals("0", apicost.getJSONObject("attrs").getString("ret_code"));
        assertEquals(game.bridge.getCurrentUserId(), apicost.getJSONObject("attrs").getString("fpid"));
    }

    /**
     * Keeps only the event names, in recording order, so a whole sequence can be compared at once.
     */
    static <T> List<String> names(List<Pair<String, T>> events) {
        List<String> out = new ArrayList<>();
        for (Pair<String, T> e : events) {
            out.add(e.first);
        }
        return out;
    }

    /**
     * Collects the Adjust event tokens in the order they were tracked.
     */
    static List<Object> tokens() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : PZAdjustHelper.EVENTS) {
            out.add(e.get("token"));
        }
        return out;
    }
}
