/*
 * Holds a game's account settings, namely an id, a secret and debug, offline and friends flags,
 * and lets them be passed between Android components as a Parcel. writeToParcel writes the fields
 * in a fixed order. The Parcel constructor reads them back in that same order, and CREATOR calls
 * that constructor when a Parcel is turned back into an object.
 */
package com.dravorio.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountConfig implements Parcelable{
    private String gameId;
    private String gameSecret;
    /**
     * AccountProcess.initialize copies this flag into its isSandbox field.
     */
    private boolean debug;
    private boolean offlineEnable;
    private boolean needFriends;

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

    public boolean isNeedFriends() {
        return needFriends;
    }

    public void setNeedFriends(boolean needFriends) {
        this.needFriends = needFriends;
    }

    @Override
    public String toString() {
        return "AccountConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameSecret='" + gameSecret + '\'' +
                ", offlineEnable=" + offlineEnable +
                ", debug=" + debug +
                ", needFriends=" + needFriends +
                '}';
    }

    public AccountConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.gameSecret);
        // Each boolean is written as one byte, 1 or 0. The order here is offlineEnable then debug,
        // which is not the field declaration order. The Parcel constructor must read in exactly
        // this sequence, or values land in the wrong fields.
        dest.writeByte(this.offlineEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needFriends ? (byte) 1 : (byte) 0);
    }

    protected AccountConfig(Parcel in) {
        this.gameId = in.readString();
        this.gameSecret = in.readString();
        // Any nonzero byte reads back as true, so a written 1 becomes true and 0 becomes false.
        this.offlineEnable = in.readByte() != 0;
        this.debug = in.readByte() != 0;
        this.needFriends = in.readByte() != 0;
    }

    /**
     * Parcelable classes expose this static CREATOR so Android can rebuild them from a Parcel;
     * createFromParcel hands off to the protected constructor above.
     */
    public static final Creator<AccountConfig> CREATOR = new Creator<AccountConfig>() {
        @Override
        public AccountConfig createFromParcel(Parcel source) {
            return new AccountConfig(source);
        }

        @Override
        public AccountConfig[] newArray(int size) {
            return new AccountConfig[size];
        }
    };
}
