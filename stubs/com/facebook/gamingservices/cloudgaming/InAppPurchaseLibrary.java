package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Store;

/**
 * Stand-in for Facebook cloud-game in-app purchases, on the shared store stand-in (standin.Store):
 * the catalog is Store.products() (keys productID, title, description, price, priceCurrencyCode,
 * priceAmount); a purchase is Store.buy("facebook", developerPayload, productId) and ends in a
 * cancel error unless a test made the next purchase paid; a paid purchase carries the developer
 * payload and a signedRequest "signature.base64url(receipt)" of the store's signed receipt;
 * getPurchases lists Store.owned("facebook") and consumePurchase is Store.consume. Answers come on
 * the main thread.
 */
public final class InAppPurchaseLibrary {

    /** The error code of a purchase that was not paid. */
    public static final int PURCHASE_CANCELLED = 1;

    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, DaemonRequest.Callback callback) {
        // Ready at once with an empty body here; the SDK waits for the cloud host's answer.
        answer(callback, new GraphResponse(new JSONObject(), null, null));
    }

    /**
     * The context argument is ignored by every call here; the SDK uses it to reach the cloud host.
     */
    public static void getCatalog(Context context, DaemonRequest.Callback callback) {
        JSONArray catalog = new JSONArray();
        try {
            for (Store.Product p : Store.products()) {
                catalog.put(new JSONObject().put("productID", p.id).put("title", p.title)
                        .put("description", p.description).put("price", p.price())
                        .put("priceCurrencyCode", p.currency).put("priceAmount", p.priceMicros / 1e6));
            }
        } catch (Exception e) {
            answer(callback, new GraphResponse(null, null, new FacebookRequestError(2, e.toString())));
            return;
        }
        answer(callback, new GraphResponse(null, catalog, null));
    }

    public static void getPurchases(Context context, DaemonRequest.Callback callback) {
        JSONArray owned = new JSONArray();
        for (Store.Purchase p : Store.owned("facebook")) {
            owned.put(toJson(p));
        }
        answer(callback, new GraphResponse(null, owned, null));
    }

    public static void purchase(Context context, String productId, String developerPayload, DaemonRequest.Callback callback) {
        Store.Purchase p = Store.buy("facebook", developerPayload, productId);
        answer(callback, p == null
                ? new GraphResponse(null, null, new FacebookRequestError(PURCHASE_CANCELLED, "Purchase cancelled: " + productId))
                : new GraphResponse(toJson(p), null, null));
    }

    public static void consumePurchase(Context context, String purchaseToken, DaemonRequest.Callback callback) {
        if (Store.consume(purchaseToken)) {
            answer(callback, new GraphResponse(null, null, null));
        } else {
            JSONObject body = new JSONObject(Collections.singletonMap("success", false));
            answer(callback, new GraphResponse(body, null, new FacebookRequestError(3, "Unknown purchase token")));
        }
    }

    private static JSONObject toJson(Store.Purchase p) {
        try {
            String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(p.receipt.getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("paymentID", p.token).put("productID", p.productId)
                    .put("purchaseTime", p.time).put("purchaseToken", p.token)
                    .put("signedRequest", p.signature + "." + payload).put("developerPayload", p.orderId)
                    .put("isConsumed", String.valueOf(p.consumed));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final DaemonRequest.Callback callback, final GraphResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
