package com.obterex.sdk.bi.test;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the maker's BI test tool, the QA mirror to which the SDK copies each analytics event
 * (MBI, Firebase, Facebook): the QA back end isn't here, so the mirror takes each event and keeps
 * nothing.
 */
public final class BiTest {

    private static final BiTest INSTANCE = new BiTest();

    private BiTest() {
    }

    public static BiTest getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void testToolType(String kind, String source, String event, JSONObject params) {
    }

    public void testToolType(String kind, String source, String event, JSONObject params, String extraJson) {
    }
}
