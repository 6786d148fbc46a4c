/*
 * Parcelable bundle of start-up settings: a game ID, a game secret, a callback ID and three flags
 * for offline mode, debug and push disabling. Callers fill it through the constructor or the
 * setters. Android can pass it between components by flattening it with writeToParcel and
 * rebuilding it through CREATOR and the Parcel constructor, which must read the fields in the same
 * order they were written.
 */
package com.dravorio.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class PZConfig implements Parcelable {

    private String gameId;
    private String gameSecret;
    private String callbackId;
    private boolean offlineEnable;

    private boolean debug;

    /**
     * Defaults to false, so push stays enabled unless a caller sets it; the three-argument
     * constructor sets neither this nor debug.
     */
    private boolean pushDisable = false;

    /**
     * Leaves every string null and every flag false.
     */
    public PZConfig() {
    }

    public PZConfig(String gameId, String gameSecret, boolean offlineEnable) {
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.offlineEnable = offlineEnable;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isPushDisable() {
        return pushDisable;
    }

    public void setPushDisable(boolean pushDisable) {
        this.pushDisable = pushDisable;
    }

    @Override
    public String toString() {
        return "PZConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", callbackId='" + callbackId + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", pushDisable=" + pushDisable +
                '}';
    }

    /**
     * Reads the strings, then the flag bytes, in exactly the order writeToParcel emits them; any
     * byte other than 0 counts as true.
     */
    protected PZConfig(Parcel in) {
        gameId          = in.readString();
        gameSecret      = in.readString();
        callbackId      = in.readString();
        offlineEnable   = in.readByte() != 0;
        debug           = in.readByte() != 0;
        pushDisable     = in.readByte() != 0;
    }

    /**
     * This field order is the parcel layout: adding or reordering a field means changing the
     * Parcel constructor to match, or reads shift onto the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(gameSecret);
        dest.writeString(callbackId);
        dest.writeByte(offlineEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(debug ? (byte) 1 : (byte) 0);
        dest.writeByte(pushDisable ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; newArray only allocates an array of nulls.
     */
    public static final Creator<PZConfig> CREATOR = new Creator<PZConfig>() {
        @Override
        public PZConfig createFromParcel(Parcel in) {
            return new PZConfig(in);
        }

        @Override
        public PZConfig[] newArray(int size) {
            return new PZConfig[size];
        }
    };
}
