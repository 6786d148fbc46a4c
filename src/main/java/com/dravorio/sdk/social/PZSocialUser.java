/*
 * Is a public-field account record whose only behaviour is two views of itself: a JSON object for
 * the server and a log string. With a fixed serialVersionUID, adding fields keeps stored copies
 * readable; renaming or retyping fields does not.
 */
package com.dravorio.sdk.social;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social network account: the provider's id, name, email and avatar, and the token the account
 * server checks. tokenSecret is set by Twitter only. Kept inside the stored PZUserInfo, so it stays
 * a plain Serializable.
 */
public class PZSocialUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String email;
    public String avatar;
    public String token;
    public String tokenSecret;

    /**
     * The account server's bindInfo keys plus the token. Null fields are left out.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, which is how unset fields drop out of the
            // JSON.
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("avatar", avatar);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Leaves out token and tokenSecret.
        return "PZSocialUser{id='" + id + "', name='" + name + "', email='" + email + "', avatar='" + avatar + "'}";
    }
}
