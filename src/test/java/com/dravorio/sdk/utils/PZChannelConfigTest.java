/*
 * Checks under Robolectric that the channel config singleton, once initialised with the test
 * application, reads its asset. It then reports the game id, the environment, the passport and MBI
 * URLs, and raw content that still holds the "MBI" key.
 */
package com.dravorio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PZChannelConfigTest {

    @Test
    public void readsTheChannelConfigAssetThroughTheApplication() {
        PZChannelConfig config = PZChannelConfig.getInstance();
        // init has to run before the getters, since every value asserted below is what it read
        // from the asset through the application.
        config.init(RuntimeEnvironment.getApplication());

        assertEquals("1001", config.getGameId());
        assertEquals(1, config.getEnv());
        assertEquals("http://127.0.0.1:18081", config.getPassportUrl());
        assertEquals("http://127.0.0.1:18083", config.getUrl_MBI());
        assertTrue(config.getConfigContent().contains("\"MBI\""));
    }
}
