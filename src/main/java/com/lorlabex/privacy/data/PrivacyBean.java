package com.lorlabex.privacy.data;

import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class PrivacyBean {
    private String key;
    private String value;
    private String link;

    /**
     * optString gives "" for missing keys. If json is null the fields stay null.
     */
    public PrivacyBean(JSONObject json) {
        try {
            key = json.optString("key");
            value = json.optString("value");
            link = json.optString("link");
        } catch (Exception e) {
            KGLog.e("PrivacyBean error ==>", e.getMessage(), e);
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
