/*
 * Receives the notice service's init answer as one JSON object.
 */
package com.obterex.sdk.notice;

import org.json.JSONObject;

/**
 * Given the notice service's answer to init.
 */
public interface FPCmsInitCallback {
    void onInitComplete(JSONObject result);
}
