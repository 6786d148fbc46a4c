package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Holds the session's identifiers (base URL, game id, fpid, language, token) and a map of privacy
 * entries keyed by PrivacyBean.getKey(). restoreAccount updates the gameId here.
 */
public class KGConfig {
    /**
     * A static field shared by all instances; openDeleteAccountWeb sends it as "sdk_ver".
     */
    public static String sdkVersion = "1.00";
    private String baseUrl;
    private String gameId;
    private String fpid;
    private String lang;
    public String tipMessage;
    private String token;
    public HashMap<String, PrivacyBean> mPrivacyBeanMap;

    public KGConfig() {
    }

    /**
     * Only this constructor creates mPrivacyBeanMap, and getPrivacyBean and updatePrivacyBean rely
     * on it.
     */
    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
        mPrivacyBeanMap = new HashMap<>();
    }

    public PrivacyBean getPrivacyBean(String key) {
        return mPrivacyBeanMap.get(key);
    }

    /**
     * Merges entries into the existing map without clearing it. An entry whose key is already
     * present replaces the earlier one, and a null array changes nothing.
     */
    public void updatePrivacyBean(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                PrivacyBean privacyBean = new PrivacyBean(jsonArray.optJSONObject(i));
                mPrivacyBeanMap.put(privacyBean.getKey(), privacyBean);
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
