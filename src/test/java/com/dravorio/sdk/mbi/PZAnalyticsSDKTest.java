/*
 * Drives the host activity through launch, guest login, background and return, and checks the MBI
 * rows that reach MbiServer: their order and their matching launch, session and user ids. A second
 * test takes the server away, lets 62 rows collect in the app's event database and checks that
 * they go out as batches of 50 and 12 once the server returns. MbiServer and AccountServer start
 * before each test and stop after it. MbiRows waits for the n-th row of a given event.
 */
package com.dravorio.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.AccountServer;
import standin.MbiServer;
import testsupport.MbiRows;
import testsupport.NewProcessApplication;
import testsupport.UnityRecorder;

/** MBI: the app's launch, focus and sessions reach the collection server, and wait for it while it is away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcessApplication.class)
public class PZAnalyticsSDKTest {

    private final UnityBridge bridge = new UnityBridge();
    private UnityRecorder unity;

    @Before
    public void servers() throws Exception {
        // ROWS and BATCHES are static, so they are emptied before the server starts; otherwise an
        // earlier test's rows would be counted.
        MbiServer.ROWS.clear();
        MbiServer.BATCHES.clear();
        MbiServer.start();
        AccountServer.start();
        unity = UnityRecorder.install();
    }

    @After
    public void stopServers() {
        MbiServer.stop();
        AccountServer.stop();
    }

    @Test
    public void launchFocusAndSessionsFollowTheHostIntoTheBackgroundAndBack() throws Exception {
        ActivityController<PZUnityPlayerActivity> host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        // launch_start and focus_in come from the activity setup alone, before the SDK is even
        // initialised.
        String launch = MbiRows.await("launch_start").getString("launch_id");
        MbiRows.await("focus_in");
        bridge.initNativeSDK("{}");
        bridge.login(1);
        unity.await("PassportCallback");
        // launch_end only arrives once login has answered, which is why PassportCallback is
        // awaited first.
        JSONObject launchEnd = MbiRows.await("launch_end");
        String session = MbiRows.await("session_start").getString("session_id");

        // Pausing and stopping the host gives focus_out and then session_end.
        host.pause().stop();
        JSONObject end = MbiRows.await("session_end");
        host.start().resume();
        // The 2 asks for the second session_start row. Coming back to the front opens a new
        // session and sends a second focus_in.
        String next = MbiRows.await("session_start", 2).getString("session_id");
        MbiRows.await("focus_in", 2);

        assertEquals(List.of("launch_start", "focus_in", "launch_end", "session_start", "new_user", "focus_out", "session_end",
                "session_start", "focus_in"), MbiRows.events());
        assertTrue(launchEnd.getJSONObject("properties").getLong("launch_length") >= 0);
        assertEquals(session, end.getJSONObject("properties").getString("session_id"));
        // session_end carries the launch id from launch_start, so both sessions belong to one
        // launch.
        assertEquals(launch, end.getString("launch_id"));
        assertNotEquals(session, next);
        assertEquals("core", end.getString("event_tag"));
        // The user id sits at the top level of launch_end but inside properties in session_end.
        assertEquals(launchEnd.getString("user_id"), end.getJSONObject("properties").getString("user_id"));
    }

    @Test
    public void rowsWaitInTheDatabaseWhileTheServerIsAwayAndGoInBatches() throws Exception {
        // The server is stopped before the activity exists, so even the launch rows cannot be
        // sent.
        MbiServer.stop();
        Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        for (int i = 0; i < 60; i++) {
            bridge.traceEvent(6, "level_up", "{\"level\":" + i + "}");
        }
        // 62 rows are the 60 level_up rows plus the two that the activity setup adds.
        awaitStored(62);
        assertTrue(MbiServer.ROWS.isEmpty());

        MbiServer.start();
        // Fifteen seconds of main looper time lets the SDK's scheduled upload run without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        // The 60th level_up row carries level 59, the last one traced, so no row was lost while
        // the server was away.
        assertEquals(59, MbiRows.await("level_up", 60).getJSONObject("detail").getInt("level"));
        // The 62 stored rows leave as one batch of 50 followed by one of 12.
        assertEquals(List.of(50, 12), MbiServer.BATCHES);
    }

    /** Waits until that many rows are kept in the app's event database. */
    private static void awaitStored(int rows) throws InterruptedException {
        // Rows are written off the test thread, so this waits up to 10 seconds of real time. The
        // assert that follows reports the actual count if the wait times out.
        long deadline = System.currentTimeMillis() + 10000;
        while (stored() < rows && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(rows, stored());
    }

    private static int stored() {
        DatabaseAdapter db = DatabaseAdapter.getInstance(RuntimeEnvironment.getApplication());
        // Holding the adapter's monitor keeps this read from interleaving with any code that
        // synchronizes on the same adapter.
        synchronized (db) {
            String[] rows = db.generateDataString(null, 1000);
            // A null answer means no rows are stored; otherwise the third element is read as the
            // row count.
            return rows == null ? 0 : Integer.parseInt(rows[2]);
        }
    }
}
