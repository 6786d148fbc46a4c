/*
 * Captures each Unity message as its gameObject, method and body. Tests can pick messages by
 * method name and wait for the n-th one while the main looper is idled.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the SDK sends to Unity, as the game's scripts would receive it. */
public final class UnityRecorder implements UnityPlayer.MessageListener {

    /** Each message: {gameObject, method, message}. */
    public final List<String[]> messages = new CopyOnWriteArrayList<>();

    /**
     * Registers a new recorder with UnityPlayer. Tests call it before their host is built so that
     * no early message is missed.
     */
    public static UnityRecorder install() {
        UnityRecorder recorder = new UnityRecorder();
        UnityPlayer.setMessageListener(recorder);
        return recorder;
    }

    @Override
    public void onMessage(String gameObject, String method, String message) {
        // The list is copy-on-write, so all and await can iterate it while another thread adds to
        // it.
        messages.add(new String[]{gameObject, method, message});
    }

    /** The messages sent so far to that method. */
    public List<String> all(String method) {
        List<String> out = new ArrayList<>();
        for (String[] m : messages) {
            // Only the method is matched; the game object name is ignored.
            if (m[1].equals(method)) {
                out.add(m[2]);
            }
        }
        return out;
    }

    /**
     * Runs the main looper until the n-th message (from 1) to that method has arrived, and gives it;
     * fails after ten seconds.
     */
    public String await(String method, int n) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> got = all(method);
            // n counts from 1 over messages to that method, so await(m, 2) waits for the second
            // one.
            if (got.size() >= n) {
                return got.get(n - 1);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no message " + n + " to " + method + "; got " + messages.size() + " messages");
        return null;
    }

    public String await(String method) {
        return await(method, 1);
    }
}
