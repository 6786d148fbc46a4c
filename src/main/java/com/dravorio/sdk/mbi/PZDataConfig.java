/*
 * Collects the upload settings for the analytics instance. The context and token are fixed at
 * construction; the url, tag, key, channel and game id are set afterwards through setters, and
 * isValid must pass before the config is used. The fields are package-private, so code in this
 * package can read them without getters. Flush timing, batch size and TLS come from fixed values,
 * not from any setting.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.text.TextUtils;

import javax.net.ssl.SSLSocketFactory;

/**
 * Where and as what the MBI events go: the collection server's url, the tag (the app id followed
 * by ".client.bi") and key that sign each upload, and the token (the game id) the stored events
 * are kept under.
 */
public class PZDataConfig {

    final Context mContext;
    final String mToken;
    String pz_channel;
    String pz_game_id;
    String pz_key_MBI;
    String pz_tag_MBI;
    String pz_url_MBI;

    public PZDataConfig(Context context, String token) {
        this.mContext = context;
        this.mToken = token;
    }

    /**
     * Usable with a context, a token, a url and a tag holding ".client.bi".
     */
    public boolean isValid() {
        // Checks only that values are present and that the tag holds its marker; the key, channel
        // and game id may still be unset. Example: a tag ending in ".client.bi" with an empty url
        // still fails.
        return mContext != null && !TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(pz_url_MBI)
                && pz_tag_MBI != null && pz_tag_MBI.contains(".client.bi");
    }

    /**
     * No event is switched off.
     */
    public boolean isDisabledEvent(String eventName) {
        return false;
    }

    /**
     * Milliseconds between uploads.
     */
    public int getFlushInterval() {
        return Constants.DEFAULT_FLUSH_INTERVAL;
    }

    /**
     * Most events in one upload.
     */
    public int getFlushBulkSize() {
        return Constants.DEFAULT_FLUSH_BULK_SIZE;
    }

    /**
     * Null: the platform's default TLS.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

    public void setPz_channel(String pz_channel) {
        this.pz_channel = pz_channel;
    }

    public void setPz_game_id(String pz_game_id) {
        this.pz_game_id = pz_game_id;
    }

    public String getPz_key_MBI() {
        return pz_key_MBI;
    }

    public void setPz_key_MBI(String pz_key_MBI) {
        this.pz_key_MBI = pz_key_MBI;
    }

    public String getPz_tag_MBI() {
        return pz_tag_MBI;
    }

    public void setPz_tag_MBI(String pz_tag_MBI) {
        this.pz_tag_MBI = pz_tag_MBI;
    }

    public String getPz_url_MBI() {
        return pz_url_MBI;
    }

    public void setPz_url_MBI(String pz_url_MBI) {
        this.pz_url_MBI = pz_url_MBI;
    }
}
