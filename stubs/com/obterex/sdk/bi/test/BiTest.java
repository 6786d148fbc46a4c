package com.obterex.sdk.bi.test;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the maker's BI test tool, the QA mirror to which the SDK copies each analytics event
 * (MBI, Firebase, Facebook). It keeps each mirrored event for a test to read.
 */
public final class BiTest {

    /** One mirrored event. */
    public static final class Report {
        public final String kind;
        public final String source;
        public final String event;
        public final JSONObject params;
        public final String extraJson;

        Report(String kind, String source, String event, JSONObject params, String extraJson) {
            this.kind = kind;
            this.source = source;
            this.event = event;
            this.params = params;
            this.extraJson = extraJson;
        }
    }

    public static final List<Report> REPORTS = new CopyOnWriteArrayList<>();

    private static final BiTest INSTANCE = new BiTest();

    private BiTest() {
    }

    public static BiTest getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void testToolType(String kind, String source, String event, JSONObject params) {
        testToolType(kind, source, event, params, null);
    }

    public void testToolType(String kind, String source, String event, JSONObject params, String extraJson) {
        REPORTS.add(new Report(kind, source, event, params, extraJson));
    }
}
