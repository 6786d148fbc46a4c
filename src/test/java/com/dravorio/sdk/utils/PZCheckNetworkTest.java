/*
 * Exercises the network check against a local HTTP server that records every request and answers
 * the first few with 503. The tests show three things. The account URL is read when the check
 * runs, not when it was first asked for. A failed answer is retried. A call whose retries all
 * failed leaves the retry to the next call on that path. A third test points the check at a port
 * with no server and polls the Robolectric log for the reported failure. Each test starts its own
 * server, and tearDown stops it.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.account.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PZCheckNetworkTest {

    /**
     * Set by serve and kept here so tearDown can stop it even when an assertion fails midway.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // A test that never called serve leaves this null, so the null check keeps tearDown from
        // throwing.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the server: it keeps each request (path and body), answers the first busy ones 503, then {"code":0}. */
    private CountDownLatch serve(List<String> requests, int busy) throws IOException {
        // Counted down only by the first successful answer, so awaiting it means an attempt
        // finally got a 200.
        CountDownLatch answered = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; tests read it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded before the busy decision, so requests.size() below already counts this
            // request.
            requests.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // With busy = 1, the first request sees size 1 <= 1 and gets 503, and the second sees
            // 2 > 1 and gets 200; with busy = 3, requests 1 to 3 fail and the fourth succeeds.
            boolean failing = requests.size() <= busy;
            byte[] body = (failing ? "busy" : "{\"code\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(failing ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            if (!failing) {
                answered.countDown();
            }
        });
        server.start();
        return answered;
    }

    /**
     * The game's passportUrl is set after the account URLs were first asked for (as
     * UnityBridge.initNativeSDK does), and the request still goes there; a failed answer is retried.
     */
    @Test
    public void postsToThePassportUrlSetLaterAndRetriesAFailedAnswer() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        CountDownLatch answered = serve(requests, 1);
        // Asking Constants for its state before the URL is assigned proves the later assignment is
        // still picked up by the check below.
        Constants.checkNetworkState();
        Constants.accountConfigUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        PZCheckNetwork.checkNetworkState();

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // One 503 followed by one 200 means exactly one retry; the second recorded entry carries
        // the response-time path and a JSON body starting with clientTime.
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).startsWith("/api/v2/get_response_time {\"clientTime\":"));
    }

    /** A call whose retries all failed leaves the next call on that path its retry. */
    @Test
    public void aPathThatFailedAllItsRetriesIsRetriedOnItsNextCall() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Three busy answers: the first call uses two attempts and both fail, so the second call
        // must make requests 3 (503) and 4 (200), giving the total of 4 asserted below.
        CountDownLatch answered = serve(requests, 3);
        Constants.accountConfigUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        PZCheckNetwork.checkNetworkState();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until the first call's two attempts have reached the server, so the second call
        // starts only after the first has given up.
        while (requests.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        PZCheckNetwork.checkNetworkState();

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(4, requests.size());
    }

    /** When no attempt reaches the server, the failure reported is the network error itself. */
    @Test
    public void aCallThatReachesNoServerReportsTheNetworkError() throws Exception {
        // A local port this test expects no server on, so every attempt fails to connect instead
        // of getting an HTTP answer.
        Constants.accountConfigUrl = "http://127.0.0.1:9";

        PZCheckNetwork.checkNetworkState();

        long deadline = System.currentTimeMillis() + 10000;
        String failure = null;
        // The failure is logged from another thread, so the Robolectric log is polled every 10 ms
        // for up to ten seconds.
        while (failure == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("/get_response_time failed:")) {
                    failure = item.msg;
                }
            }
        }
        // String.valueOf turns a missing message into "null", so a timeout still gives a readable
        // assertion message.
        assertTrue(String.valueOf(failure), failure != null && failure.contains("ConnectException"));
    }
}
