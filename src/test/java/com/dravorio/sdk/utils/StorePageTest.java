/*
 * Checks the bridge's store-page fallback on a Robolectric host activity. First storeReview starts
 * a market-scheme intent while Robolectric does not check intent resolution. Then resolution
 * checking is turned on and only a browser for https is registered, so storeDetails must fall back
 * to the https store page. The host activity has to exist before the bridge is used, because the
 * started intents are read from its shadow.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store page opens in the store app, or in the browser when there is none. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    @Test
    public void storePageOpensInTheStoreAppElseInTheBrowser() {
        PZUnityPlayerActivity host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        UnityBridge bridge = new UnityBridge();
        // By default Robolectric starts any intent without resolving it, so the market URI is
        // recorded as started even with no store app installed.
        bridge.storeReview();
        assertEquals("market://details?id=com.dravorio.sdk", shadowOf(host).getNextStartedActivity().getDataString());

        // No store app on this device, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Only an ACTION_VIEW filter with the default category and the https scheme is registered,
        // so the https store page resolves and the market scheme does not.
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(browser, web);
        bridge.storeDetails();
        assertEquals("https://play.google.com/store/apps/details?id=com.dravorio.sdk", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
