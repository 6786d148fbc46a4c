/*
 * Queues custom events in memory and posts them in batches to the configured service.
 * traceCustomEvent builds an event, snapshots the ext data into it and queues it. send takes the
 * whole queue under the lock and posts it, and a rejected or failed post puts that batch back at
 * the front. The two init methods fill different fields: service settings from one and the game id
 * from the other. Sending waits only for the url and app key.
 */
package com.obterex.sdk.fpx.core.log_agent;

import android.content.Context;
import android.text.TextUtils;

import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPRequestBody;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.log.ILogAgent;
import com.obterex.sdk.core.utils.FPEncrypt;
import com.obterex.sdk.core.utils.FPJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the game's custom events to the log agent service (logAgent_url of fpx_config.json):
 * a POST of {"app_id","channel_id","game_id","events":[{"tag","name","extra","ext","ts"}]} with
 * header app_id and header sign, the hex HMAC-SHA256 of the body with the app key; the service
 * answers {"code":200}. Events wait until the service has taken them: each new event, and the
 * game coming back or going to the background, sends all that wait. As the core SDK's log agent,
 * each event also carries the ext data set before it.
 */
public final class FPXLogAgent implements ILogAgent {

    private static final FPXLogAgent sInstance = new FPXLogAgent();

    /**
     * Oldest first, and guarded by this object's lock, as are the settings and the ext data.
     */
    private final List<JSONObject> mPending = new ArrayList<>();
    private String mAppId;
    private String mAppKey;
    private String mUrl;
    private String mChannelId;
    private String mGameId;
    /**
     * Copied into each event as it is queued, so a later setExtData changes only later events.
     */
    private final Map<String, Object> mExtData = new HashMap<>();

    public static FPXLogAgent getInstance() {
        return sInstance;
    }

    public synchronized void init(String appId, String appKey, String url, String channelId) {
        mAppId = appId;
        mAppKey = appKey;
        mUrl = url;
        mChannelId = channelId;
    }

    @Override
    public synchronized void init(Context ctx, String gameId) {
        mGameId = gameId;
    }

    @Override
    public synchronized void setExtData(String key, Object value) {
        mExtData.put(key, value);
    }

    @Override
    public void traceEvent(String event, String tag, Map<String, Object> param) {
        // The interface's event and tag become the name and tag, and a null param becomes an empty
        // extra object.
        traceCustomEvent(tag, event, param == null ? new HashMap<>() : param);
    }

    public void traceCustomEvent(String tag, String name, Map<String, Object> extras) {
        JSONObject event = new JSONObject();
        FPJson.put(event, "tag", tag);
        FPJson.put(event, "name", name);
        FPJson.put(event, "extra", new JSONObject(extras));
        // The time of the trace in milliseconds, not of the upload, so a retried event keeps its
        // original time.
        FPJson.put(event, "ts", System.currentTimeMillis());
        synchronized (this) {
            FPJson.put(event, "ext", new JSONObject(mExtData));
            mPending.add(event);
        }
        send();
    }

    public void onResume() {
        send();
    }

    public void onStop() {
        send();
    }

    /**
     * Sends the waiting events; until init gives a service they go on waiting, and so do those the
     * service didn't take.
     */
    private void send() {
        final List<JSONObject> events;
        final JSONObject body = new JSONObject();
        synchronized (this) {
            if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mAppKey) || mPending.isEmpty()) {
                return;
            }
            // Taking and clearing the queue under one lock means concurrent sends never post the
            // same event twice.
            events = new ArrayList<>(mPending);
            mPending.clear();
            FPJson.put(body, "app_id", mAppId);
            FPJson.put(body, "channel_id", mChannelId);
            FPJson.put(body, "game_id", mGameId);
            FPJson.put(body, "events", new JSONArray(events));
        }
        // The body is serialized once, so the string that is signed is exactly the string posted.
        String text = body.toString();
        FPRequest request = new FPRequest.Builder()
                .url(mUrl)
                .post(FPRequestBody.createJsonBody(text))
                .addHeader("app_id", mAppId)
                .addHeader("sign", FPEncrypt.bytes2HexStr(FPEncrypt.hmacSHA256Bytes(mAppKey, text)))
                .build();
        FPHttpUtil.send(request, new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                // Any answer other than HTTP success with code 200 counts as not taken.
                if (!response.isSuccessful() || FPJson.optInt(response.bodyJson(), "code") != 200) {
                    FPLog.wf("[FPXLogAgent|send] not taken: {0} {1}", response.httpCode(), response.msg());
                    keep(events);
                }
            }

            @Override
            public void onFailure(FPRequest fpRequest, Exception e) {
                FPLog.w("[FPXLogAgent|send] failure", e);
                keep(events);
            }
        });
    }

    private synchronized void keep(List<JSONObject> events) {
        // The batch goes back in front of events queued meanwhile. For example, if batch [A,B]
        // fails while C was traced, [A,B,C] is left for the next send, which only a new event,
        // onResume or onStop starts.
        mPending.addAll(0, events);
    }
}
