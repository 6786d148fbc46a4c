package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import standin.MbiServer;

/** The rows that reached the MBI collection server stand-in, as its tests read them. */
public final class MbiRows {

    private MbiRows() {
    }

    /** The event names of the rows taken so far, in order. */
    public static List<String> events() {
        List<String> out = new ArrayList<>();
        for (JSONObject row : MbiServer.ROWS) {
            out.add(row.optString("event"));
        }
        return out;
    }

    /**
     * Runs the main looper until the n-th row (from 1) of that event has reached the server, and
     * gives it; fails after ten seconds.
     */
    public static JSONObject await(String event, int n) {
        // The deadline is ten seconds from the call, and the rows are checked once per 10 ms
        // round.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (JSONObject row : MbiServer.ROWS) {
                // seen counts only rows of that event, so await("x", 2) gives the second x row
                // even if rows of other events came between.
                if (row.optString("event").equals(event) && ++seen == n) {
                    return row;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no row " + n + " of " + event + "; got " + events());
        // Not reached, because fail throws an AssertionError.
        return null;
    }

    public static JSONObject await(String event) {
        return await(event, 1);
    }
}
