/*
 * Parcelable record of a friend's open ID, nickname and avatar URL. It can also be turned into a
 * JSONObject whose keys match the field names. Parceling writes and reads the three strings in one
 * fixed order.
 */
package com.dravorio.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PZFriend implements Parcelable {

    private String openId;
    private String nickname;
    private String avatarUrl;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        return "PZFriend{" +
                "openId='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }

    /**
     * On a JSONException the stack trace is printed and the object built so far is returned. With
     * Android's JSONObject, put with a null value removes the key, so null fields are left out
     * rather than stored as null.
     */
    public JSONObject toJSON() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("openId", openId);
            object.put("nickname", nickname);
            object.put("avatarUrl", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order openId, nickname, avatarUrl must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
    }

    public static final Creator<PZFriend> CREATOR = new Creator<PZFriend>() {
        @Override
        public PZFriend createFromParcel(Parcel source) {
            return new PZFriend(source);
        }

        @Override
        public PZFriend[] newArray(int size) {
            return new PZFriend[size];
        }
    };

    /**
     * Empty friend; all fields stay null until set.
     */
    public PZFriend() {
    }

    protected PZFriend(Parcel in) {
        openId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
    }
}
