/*
 * Builds the same request through post for both public calls; they differ only in the client used,
 * either the shared CLIENT or a copy of it with a call timeout. post records into the static
 * fields as it runs. url and http_status are reset at the start and replaced with the final
 * request's url and status once an answer arrives. cost is set in finally for every outcome. All
 * callers share these fields, so they describe whichever call finished last.
 */
package com.dravorio.sdk.utils;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking JSON POSTs to the account and payment servers. The body's "http_tag" becomes the
 * request tag, by which RetryIntercepter moves a failed call on to the next base URL of that
 * server. url, http_status and cost describe the last request, for the RUM trace; callers read and
 * clear them.
 */
public class OkHttpUtils {

    public static final String LOGIN_HTTP_TAG = "login";
    public static final String PAY_HTTP_TAG = "pay";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String url;
    public static String http_status;
    public static String cost; // milliseconds

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new RetryIntercepter())
            .build();

    /**
     * The response body for a 2xx answer; null for any other answer or when no answer comes.
     */
    public static String syncPostRequest(String requestUrl, JSONObject body) {
        return post(CLIENT, requestUrl, body);
    }

    /**
     * The same, with timeoutMs for the whole call, retries included.
     */
    public static String syncPostRequest(String requestUrl, JSONObject body, long timeoutMs) {
        // newBuilder shares the connection pool and interceptors with CLIENT; only the call
        // timeout differs.
        return post(CLIENT.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build(), requestUrl, body);
    }

    private static String post(OkHttpClient client, String requestUrl, JSONObject body) {
        url = requestUrl;
        http_status = null;
        long start = System.currentTimeMillis();
        try {
            String tag = body.optString("http_tag");
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .tag(TextUtils.isEmpty(tag) ? null : tag)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // Read from the answered request, so it can differ from requestUrl when an
                // interceptor rewrote the url.
                url = response.request().url().toString();
                http_status = String.valueOf(response.code());
                // A non-2xx answer still sets http_status but returns null. The return value alone
                // can't tell it apart from a network failure.
                return response.isSuccessful() && response.body() != null ? response.body().string() : null;
            }
        } catch (Exception e) {
            // Any exception, including a null body or a malformed url, is logged and turned into
            // null. In that case http_status stays null.
            Logger.w("POST " + requestUrl + " failed: " + e);
            return null;
        } finally {
            cost = String.valueOf(System.currentTimeMillis() - start);
        }
    }
}
