/*
 * Turns SDK result objects (user accounts with their social bindings, store products, orders,
 * friends, game-request outcomes) into JSON for the Unity side. Every formatter builds a fresh
 * JSONObject, copies getter values into fixed keys and always adds the caller's code and message.
 * The user and single-order formatters also wrap that in a {type, result} envelope, so one
 * callback can carry several kinds of event. A JSONException is printed and the partly filled
 * object is still returned, so callers never see an exception. The methods keep no state and are
 * inherited by the Unity bridge subclass.
 */
package com.dravorio.sdk.unity.base;

import android.text.TextUtils;

import com.dravorio.sdk.PZFriend;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.social.PZSocialUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {
    /**
     * Builds one binding entry. The caller passes bindType with the social user, so Unity can tell
     * bindings apart by the "type" field as well as by the key they are stored under. Android's
     * JSONObject.put removes the key when the value is null, so a binding without, for example, an
     * email simply lacks that field.
     */
    private JSONObject fullBindInfo(PZSocialUser bindInfo, int bindType) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", bindInfo.id);
            json.put("nickname", bindInfo.name);
            json.put("avatarUrl", bindInfo.avatar);
            json.put("email", bindInfo.email);
            json.put("type", bindType);
            json.put("token", bindInfo.token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Produces {"type": type, "result": {"user": {...}, "code": code, "message": message}}. With a
     * null userInfo, as on logout, "result" holds only code and message.
     */
    protected JSONObject formatUserInfoResult(int type, int code, String message,
            PZUserInfo userInfo) {
        JSONObject msg = new JSONObject();
        try {
            JSONObject result = new JSONObject();

            JSONObject user = new JSONObject();
            // Each provider is looked up separately and added only when bound. A user bound to
            // Google alone yields a "user" object with a "google" entry and no "facebook",
            // "twitter", "vk" or "email" keys.
            if (userInfo != null) {
                PZSocialUser facebook = userInfo.getBindInfo(PZType.TYPE_FACEBOOK);
                if (facebook != null) {
                    user.put("facebook", fullBindInfo(facebook, PZType.TYPE_FACEBOOK));
                }
                PZSocialUser twitter = userInfo.getBindInfo(PZType.TYPE_TWITTER);
                if (twitter != null) {
                    user.put("twitter", fullBindInfo(twitter, PZType.TYPE_TWITTER));
                }

                PZSocialUser google = userInfo.getBindInfo(PZType.TYPE_GOOGLE);
                if (google != null) {
                    user.put("google", fullBindInfo(google, PZType.TYPE_GOOGLE));
                }
                PZSocialUser vk = userInfo.getBindInfo(PZType.TYPE_VK);
                if (vk != null) {
                    user.put("vk", fullBindInfo(vk, PZType.TYPE_VK));
                }
                PZSocialUser email = userInfo.getBindInfo(PZType.TYPE_EMAIL);
                if (email != null) {
                    user.put("email", fullBindInfo(email, PZType.TYPE_EMAIL));
                }

                // gameParams is added to the user even when getGameParams() returns null; in that
                // case Unity receives an empty object rather than a missing key.
                JSONObject gameParams = new JSONObject();
                if (userInfo.getGameParams() != null) {
                    gameParams.put("host",userInfo.getGameParams().getHost());
                    gameParams.put("port",userInfo.getGameParams().getPort());
                    gameParams.put("status",userInfo.getGameParams().getStatus());
                }

                user.put("clientId", userInfo.getClientId());

                user.put("fpId", userInfo.getUserId());
                user.put("sessionKey", userInfo.getSessionKey());

                user.put("isNew", userInfo.isNew());
                user.put("createTime", userInfo.getUserIdCreateTs());
                user.put("gameParams", gameParams);

                result.put("user", user);
            }

            result.put("code", code);
            result.put("message", message);

            msg.put("type", type);
            msg.put("result", result);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg;
    }

    /**
     * The result is flat: {"products": [...], "code", "message"}, with no "type" field. A null or
     * empty list leaves out the "products" key entirely instead of sending an empty array.
     */
    protected JSONObject formatProducts(int code, String message, List<PZProduct> products) {
        JSONObject msg = new JSONObject();
        try {
            if (products != null && products.size() > 0) {
                JSONArray items = new JSONArray();
                for (PZProduct p : products) {
                    JSONObject item = new JSONObject();
                    item.put("productId", p.getProductId());
                    item.put("title", p.getTitle());
                    item.put("description", p.getDescription());
                    item.put("currency", p.getCurrency());
                    item.put("price", p.getPrice());
                    item.put("amount", p.getAmount());

                    items.put(item);
                }
                msg.put("products", items);
            }

            msg.put("code", code);
            msg.put("message", message);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg;
    }

    /**
     * Uses the same envelope as formatUserInfoResult, with "order" in place of "user". The type
     * value is what lets payment and repair results share one Unity callback.
     */
    protected JSONObject formatOrder(int type, int code, String message, PZOrder order) {
        JSONObject msg = new JSONObject();
        try {
            JSONObject result = new JSONObject();

            if (order != null) {
                JSONObject newOrder = new JSONObject();
                newOrder.put("userId", order.getUserId());
                newOrder.put("playerId", order.getPlayerId());
                newOrder.put("serverId", order.getServerId());
                newOrder.put("orderId", order.getOrderId());
                newOrder.put("productId", order.getProductId());
                newOrder.put("productName", order.getProductName());
                newOrder.put("payload", order.getPayload());
                newOrder.put("amount", order.getAmount());
                newOrder.put("currency", order.getCurrency());
                newOrder.put("transactionId", order.getTransactionId());

                result.put("order", newOrder);
            }

            result.put("code", code);
            result.put("message", message);

            msg.put("type", type);
            msg.put("result", result);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg;
    }

    /**
     * List items carry only the id, product, transaction, payload, currency and amount fields, a
     * subset of what formatOrder writes. As in formatProducts, a null or empty list omits the
     * "orders" key.
     */
    protected JSONObject formatOrders(int code, String message, List<PZOrder> orders) {
        JSONObject msg = new JSONObject();
        try {
            if (orders != null && orders.size() > 0) {
                JSONArray items = new JSONArray();
                for (PZOrder order : orders) {
                    JSONObject item = new JSONObject();
                    item.put("orderId", order.getOrderId());
                    item.put("productId", order.getProductId());
                    item.put("transactionId", order.getTransactionId());
                    item.put("payload", order.getPayload());
                    item.put("currency", order.getCurrency());
                    item.put("amount", order.getAmount());

                    items.put(item);
                }
                msg.put("orders", items);
            }

            msg.put("code", code);
            msg.put("message", message);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg;
    }

    /**
     * Each friend maps to openId, nickname and avatarUrl, the same key names fullBindInfo uses for
     * a bound account.
     */
    protected JSONObject formatFriends(int code, String message, List<PZFriend> friends) {
        JSONObject msg = new JSONObject();
        try {
            if (friends != null && friends.size() > 0) {
                JSONArray items = new JSONArray();
                for (PZFriend friend : friends) {
                    JSONObject item = new JSONObject();
                    item.put("openId", friend.getOpenId());
                    item.put("nickname", friend.getNickname());
                    item.put("avatarUrl", friend.getAvatarUrl());

                    items.put(item);
                }
                msg.put("friends", items);
            }

            msg.put("code", code);
            msg.put("message", message);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg;
    }

    /**
     * Returns the JSON as a string, unlike the JSONObject-returning formatters. Recipients are
     * copied as plain strings into an array.
     */
    protected String formatGameRequestMessage(int code, String message, String requestId, List<String> recipients) {
        JSONObject msg = new JSONObject();
        try {
            if (recipients != null && recipients.size() > 0) {
                JSONArray items = new JSONArray();
                for (String recipient : recipients) {
                    items.put(recipient);
                }
                msg.put("recipients", items);
            }
            // TextUtils.isEmpty treats null and "" alike, so both leave "requestId" out.
            if (!TextUtils.isEmpty(requestId)) {
                msg.put("requestId", requestId);
            }
            msg.put("code", code);
            msg.put("message", message);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg.toString();
    }

    /**
     * Builds the smallest payload, {"code", "message"}, reused by every callback that only reports
     * a status. A null message drops the key, leaving just "code".
     */
    protected String formatMessage(int code, String message) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("code", code);
            msg.put("message", message);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return msg.toString();
    }
}
