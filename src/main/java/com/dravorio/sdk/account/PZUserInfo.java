/*
 * Serializable record of the signed-in user. It holds identifiers, the session key, a new-user
 * flag, a creation timestamp, the login type, a map of bound social accounts keyed by social type,
 * and nested game server parameters. Callers fill it through setters, and toString and toJSON
 * render it for logs and JSON consumers. toJSON writes userId under the key fpid and emits a fixed
 * set of social keys, each holding either that account's JSON or the string "{}".
 */
package com.dravorio.sdk.account;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.social.PZSocialUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZUserInfo implements Serializable {
    private static final long serialVersionUID = 7383228818397025274L;

    private String clientId = ""; // 唯一标识
    private String userId = ""; // Fpid
    private String sessionKey = ""; // SessionKey
    private boolean isNew = false; // 是否新用户
    private long userIdCreateTs = 0; // 时间戳
    /**
     * Keyed by social type constants such as PZType.TYPE_FACEBOOK. The map is final, so
     * setBindInfo replaces entries but never the map itself.
     */
    private final Map<Integer, PZSocialUser> bindInfos = new HashMap<>();
    private int loginType; // 登录类型
    private PZGameParams gameParams; // 服务器状态、服务器IP和端口

    public PZSocialUser getBindInfo(int socialType) {
        // Returns null both for a type that was never set and for one set to null.
        return bindInfos.containsKey(socialType) ? bindInfos.get(socialType) : null;
    }

    public void setBindInfo(int socialType, PZSocialUser data) {
        // Overwrites any earlier entry for the same type. A null value is kept as an entry.
        bindInfos.put(socialType, data);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public void setGameParams(PZGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public PZGameParams getGameParams() {
        return gameParams;
    }

    @Override
    public String toString() {
        return "PZUserInfo{" +
                "clientId='" + clientId + '\'' +
                ", fpid='" + userId + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", isNew=" + isNew +
                ", userIdCreateTs=" + userIdCreateTs +
                ", bindInfos=" + bindInfos +
                bindInfoSerialize() +
                ", gameParams=" + gameParams +
                '}';
    }

    private String bindInfoSerialize() {
        StringBuilder stringBuilder = new StringBuilder();
        // Each entry adds a newline, the key, '=', the value and ', '. For example, one entry 2→X
        // gives "\n2=X, ", which is trimmed below to "\n2=X". An empty map returns "".
        for (Integer i : bindInfos.keySet()) {
            stringBuilder.append("\n").append(i).append("=").append(bindInfos.get(i)).append(", ");
        }
        // True whenever at least one entry was appended, since each entry adds more than two
        // characters.
        if (stringBuilder.length() > 2) {
            // drop the trailing ", "
            stringBuilder.setLength(stringBuilder.length() - 2);
        }
        return stringBuilder.toString();
    }

    public JSONObject toJSON() {
        JSONObject object = null;
        try {
            // If a put throws, the stack trace is printed and the object is returned with only the
            // keys written so far.
            object = new JSONObject();
            object.put("clientId", clientId);
            object.put("fpid", userId);
            object.put("sessionKey", sessionKey);
            object.put("isNew", isNew);
            object.put("userIdCreateTs", userIdCreateTs);

            // Only Facebook, Twitter, Google, VK and email entries are written, and entries for
            // any other type are left out. A missing entry is written as the string "{}", not as a
            // nested object.
            PZSocialUser facebookUser = bindInfos.get(PZType.TYPE_FACEBOOK);
            if (facebookUser != null) {
                object.put("facebookSocialData", facebookUser.toJSON());
            } else {
                object.put("facebookSocialData", "{}");
            }

            PZSocialUser twitterUser = bindInfos.get(PZType.TYPE_TWITTER);
            if (twitterUser != null) {
                object.put("twitterSocialData", twitterUser.toJSON());
            } else {
                object.put("twitterSocialData", "{}");
            }

            PZSocialUser googleUser = bindInfos.get(PZType.TYPE_GOOGLE);
            if (googleUser != null) {
                object.put("googleSocialData", googleUser.toJSON());
            } else {
                object.put("googleSocialData", "{}");
            }

            PZSocialUser vkUser = bindInfos.get(PZType.TYPE_VK);
            if (vkUser != null) {
                object.put("vkSocialData", vkUser.toJSON());
            } else {
                object.put("vkSocialData", "{}");
            }

            PZSocialUser emailUser = bindInfos.get(PZType.TYPE_EMAIL);
            if (emailUser != null) {
                object.put("emailSocialData", emailUser.toJSON());
            } else {
                object.put("emailSocialData", "{}");
            }

            // gameParams follows the same rule: its own JSON when set, the string "{}" when null.
            if (gameParams != null) {
                object.put("gameParams", gameParams.toJSON());
            } else {
                object.put("gameParams", "{}");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Game server address and status attached to the user. Host and port are kept as strings and
     * default to empty, and status defaults to 0.
     */
    public static class PZGameParams implements Serializable {
        private static final long serialVersionUID = -2343112480996372765L;
        /**
         * 游戏服务器IP
         */
        private String host = "";
        /**
         * 游戏服务器端口
         */
        private String port = "";

        private int status;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "PZGameParams{" +
                    "host='" + host + '\'' +
                    ", port='" + port + '\'' +
                    ", status=" + status +
                    '}';
        }

        public JSONObject toJSON() {
            JSONObject object = null;
            // Same error handling as the outer toJSON: on a failed put, the partly filled object
            // is returned.
            try {
                object = new JSONObject();
                object.put("host", host);
                object.put("port", port);
                object.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }
}
