/*
 * Runs FPLoader against loopback URLs inside a Robolectric activity and checks that each request
 * ends, using awaitDone to pump the main looper until the view's tag is cleared. One test starts
 * from a deleted cache directory and loads the same URL into two views in turn. The other serves a
 * PNG from a local HttpServer with a chunked body and checks that the view gets a bitmap.
 */
package com.obterex.sdk.core.imgloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.utils.FPFileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Network images through the disk cache. */
@RunWith(RobolectricTestRunner.class)
public class BaseCacheTest {

    @Test
    public void aDownloadThatFailsInTheCacheStillEndsItsRequestAndTheNextOne() throws Exception {
        FPUnityPlayerActivity host = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        String url = "http://127.0.0.1:18085/banner.png";
        File dir = FPLoader.load(url).cache().getDiskCacheDir();
        // The cache directory is emptied and then removed itself, so both requests below begin
        // with no directory on disk. The second request must still end after the first one has.
        FPFileUtil.deleteFolder(dir);
        dir.delete();

        ImageView first = new ImageView(host);
        FPLoader.load(url).into(first);
        awaitDone(first);
        ImageView second = new ImageView(host);
        FPLoader.load(url).into(second);
        awaitDone(second);
    }

    @Test
    public void anImageServedWithoutContentLengthIsShown() throws Exception {
        FPUnityPlayerActivity host = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        byte[] png = host.getAssets().open("common/fp_sdk__close.png").readAllBytes();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // chunked: no Content-Length
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            ImageView view = new ImageView(host);
            FPLoader.load("http://127.0.0.1:" + server.getAddress().getPort() + "/close.png").into(view);
            awaitDone(view);
            assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        } finally {
            server.stop(0);
        }
    }

    /** Waits until the view's request has ended: FPWorker clears the view's tag with the result. */
    private static void awaitDone(ImageView view) throws InterruptedException {
        // This waits at most 250 rounds of 20 ms, about five seconds. Each round idles the main
        // looper so that results posted there are delivered.
        for (int i = 0; i < 250 && view.getTag() != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull("request still waiting", view.getTag());
    }
}
