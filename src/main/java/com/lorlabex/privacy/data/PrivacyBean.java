/*
 * Holds one privacy entry from a JSON object with key, value and link; openPrivacyWeb opens the
 * link in a web view.
 */
package com.lorlabex.privacy.data;

import com.obterex.sdk.core.log.FPLog;

import org.json.JSONObject;

public class PrivacyBean {
    private String key;
    private String value;
    private String link;

    public PrivacyBean(JSONObject json) {
        // optString gives empty strings for absent fields; a null json throws, is caught and
        // logged, and all three fields stay null.
        try {
            key = json.optString("key");
            value = json.optString("value");
            link = json.optString("link");
        } catch (Exception e) {
            FPLog.e("PrivacyBean error ==>" + e.getMessage(), e);
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
