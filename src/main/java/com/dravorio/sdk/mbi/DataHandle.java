/*
 * Buffers analytics events in a local database and uploads them to a log endpoint in batches,
 * using two background HandlerThreads. Events from saveClickData go to the save thread, which
 * turns each one into JSON (a monitor record or a regular event), stores it through
 * DatabaseAdapter and asks the send worker to flush. The send thread reads batches for the token,
 * signs each request with an md5 of pid, tag, key and timestamp, posts it, deletes the rows that
 * were accepted, and then schedules the next flush after the configured interval. One instance
 * exists per application context, and the workers lock on mDbAdapter around every database call
 * they make.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.bi.test.BiTest;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.HttpService;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PZDataKeys;
import com.dravorio.sdk.mbi.utils.RemoteService;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {
    public static int i = 0;
    /**
     * pid is not reassigned in this class, so every signature and URL carries 0 here.
     */
    private int pid = 0;
    /**
     * The placeholders are, in order: base url, pid, tag, timestamp, signature and row count; both
     * sendData variants fill them in this order.
     */
    private String URL_FORMAT = "%s/log?pid=%d&tag=%s&timestamp=%s&signature=%s&num=%d";
    private final SendMessageWorker mSendMessageWorker;
    private final SaveMessageWorker mSaveMessageWorker;
    private final DatabaseAdapter mDbAdapter;
    private PZDataConfig pzDataConfig;
    private String url;
    private String tag;
    private String key;

    private String appId;

    /**
     * Expired rows are deleted before the worker threads exist, so the first flush cannot upload
     * events older than the context config's data expiration.
     */
    private DataHandle(final PZDataConfig pzDataConfig) {
        this.pzDataConfig = pzDataConfig;

        final PZDataContextConfig contextConfig = PZDataContextConfig.getInstance(pzDataConfig.mContext.getApplicationContext());
        mDbAdapter = getDbAdapter(pzDataConfig.mContext.getApplicationContext());

        mDbAdapter.cleanupEvents(System.currentTimeMillis() - contextConfig.getDataExpiration());

        mSendMessageWorker = new SendMessageWorker();
        mSaveMessageWorker = new SaveMessageWorker();

        tag = pzDataConfig.getPz_tag_MBI();
        key = pzDataConfig.getPz_key_MBI();
        url = pzDataConfig.getPz_url_MBI();
        // appId is the tag up to the last ".client.bi", for example "game.client.bi" gives "game";
        // if that suffix is absent, lastIndexOf returns -1 and substring throws, so construction
        // fails.
        appId = tag.substring(0, pzDataConfig.pz_tag_MBI.lastIndexOf(".client.bi"));
    }

    private static final String TAG = "PZData.DataHandle";
    static final String THREAD_NAME_SAVE_WORKER = "PZData.sdk.saveMessageWorker";
    static final String THREAD_NAME_SEND_WORKER = "PZData.sdk.sendMessageWorker";
    /**
     * Keyed by application context, so every component of one app shares a single DataHandle and
     * its two threads.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();

    /**
     * The first config seen for an application context builds the instance; later calls for the
     * same context return it and ignore their own config.
     */
    static DataHandle getInstance(final PZDataConfig pzDataConfig) {
        synchronized (sInstances) {
            Context appContext = pzDataConfig.mContext.getApplicationContext();
            DataHandle instance = null;
            if (!sInstances.containsKey(appContext)) {
                instance = new DataHandle(pzDataConfig);
                sInstances.put(appContext, instance);
            } else {
                instance = sInstances.get(appContext);
            }
            return instance;
        }
    }

    private DatabaseAdapter getDbAdapter(Context context) {
        return DatabaseAdapter.getInstance(context);
    }
    /**
     * The token argument is ignored; the instance's own config comes back for any token, so the
     * null checks on its result only catch a null pzDataConfig.
     */
    private PZDataConfig getConfig(String token) {
        return pzDataConfig;
    }

    /**
     * 保存到本地metric日志
     *
     * @param dataDescription
     * @param saveEvent 是否为监控（eagle）日志
     */
    void saveClickData(final DataDescription dataDescription, final boolean saveEvent) {
        // Returns at once; conversion and storage happen later on the save thread, in call order.
        mSaveMessageWorker.saveToDatabase(dataDescription, saveEvent);
    }
    void flush(String token) {
        // Routed through the save thread so that a flush runs after any events queued before it
        // have been written.
        mSaveMessageWorker.triggerFlush(token);
    }

    /**
     * The result is used as the delay in milliseconds before the next periodic flush.
     */
    private int getFlushInterval(String token) {
        final PZDataConfig config = getConfig(token);
        if (null == config) {
            return Constants.DEFAULT_FLUSH_INTERVAL;
        } else {
            return config.getFlushInterval();
        }
    }

    private RemoteService getPoster() {
        return new HttpService();
    }

    /**
     * Mirrors the stored record to BiTest; the JSON is rebuilt from its string form so the report
     * works on its own object, an empty record is passed as null, and any exception is swallowed
     * so that saving is never affected.
     */
    private void tryReportTest(String eventName, JSONObject jsonObject) {
        try {
            BiTest.getInstance().init(pzDataConfig.mContext);
            JSONObject reportJson = jsonObject != null && jsonObject.length() > 0 ? new JSONObject(jsonObject.toString()) : null;
            BiTest.getInstance().testToolType("bi", "pz_logagent", eventName, reportJson);
        } catch (Exception e) {

        }
    }

    // 在独立线程中将事件保存到数据库
    private class SaveMessageWorker {
        private final Handler mSaveDataHandler;
        SaveMessageWorker() {
            // The thread must be started before getLooper, which waits for the looper to be
            // prepared and would otherwise return null.
            final HandlerThread thread = new HandlerThread(THREAD_NAME_SAVE_WORKER, 1);
            thread.start();
            mSaveDataHandler = new AnalyticsSaveMessageHandler(thread.getLooper());
        }

        /**
         * 保存到数据库
         *
         * @param dataDescription
         * @param saveEvent
         */
        void saveToDatabase(final DataDescription dataDescription, boolean saveEvent) {
            // arg1 stays 0 from Message.obtain unless this is a monitor event; handleMessage reads
            // 1 as "build monitor JSON".
            Message message = Message.obtain();
            message.what = ENQUEUE_EVENTS;
            message.obj = dataDescription;
            if (saveEvent) {
                message.arg1 = 1;
            }

            if (null != mSaveDataHandler) {
                mSaveDataHandler.sendMessage(message);
            }
        }

        /**
         * 读取本地数据库日志信息
         *
         * @param token
         */
        void triggerFlush(String token) {
            // On the save thread this only forwards the token to SendMessageWorker.postToServer.
            final Message m = Message.obtain();
            m.what = TRIGGER_FLUSH;
            m.obj = token;
            mSaveDataHandler.sendMessage(m);
        }

        /**
         * These codes belong to the save handler only; SendMessageWorker uses its own codes for a
         * separate handler, so equal values do not clash.
         */
        private static final int ENQUEUE_EVENTS = 0;
        private static final int EMPTY_QUEUE = 1;
        private static final int TRIGGER_FLUSH = 2;
        private static final int EMPTY_QUEUE_END = 3;

        private class AnalyticsSaveMessageHandler extends Handler {
            /**
             * Tokens that are being emptied; new events for them are dropped until EMPTY_QUEUE_END
             * removes the token again.
             */
            private final List<String> removingTokens = new ArrayList<>();

            AnalyticsSaveMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ENQUEUE_EVENTS) {
                    try {
                        DataDescription dataDescription = (DataDescription) msg.obj;
                        JSONObject jsonObject;
                        if (1 == msg.arg1) {
                            jsonObject = getMonitorJson(dataDescription);
                        } else {
                            jsonObject = getEventJson(dataDescription);
                        }
                        // The token comes from the instance config, not from the DataDescription,
                        // so every event is stored under that one token.
                        String token = pzDataConfig.mToken;
                        /**
                         * 正在清空的token不再添加数据
                         */
                        if (removingTokens.contains(token)) {
                            return;
                        }

                        int count;
                        synchronized (mDbAdapter) {
                            // addJSON returns the row count for the token, and a negative value
                            // signals a failed insert.
                            count = mDbAdapter.addJSON(jsonObject, token);
                        }
                        if (count < 0) {
                            Log.w(TAG, "Save data to database failed.");
                        }

                        // 检查上报策略并执行相关操作
                        checkSendStrategy(token, count);

                        tryReportTest(dataDescription.eventName, jsonObject);
                    } catch (Exception e) {
                        Log.w(TAG, "handleData error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (msg.what == EMPTY_QUEUE) {
                    // 立刻清空该token的存储事件
                    String token = (String) msg.obj;
                    if (null == token) {
                        return;
                    }

                    // Order matters: the send worker drops pending flushes first, then pending
                    // TRIGGER_FLUSH messages are removed and the token is blocked, and only then
                    // are its rows deleted.
                    mSendMessageWorker.emptyQueue(token);

                    synchronized (mSaveDataHandler) {
                        // Handler.removeMessages matches the object by identity (==), so only
                        // messages carrying this same String instance are removed.
                        mSaveDataHandler.removeMessages(TRIGGER_FLUSH, token);
                        removingTokens.add(token);
                    }
                    synchronized (mDbAdapter) {
                        mDbAdapter.cleanupEvents((String) msg.obj);
                    }
                } else if (msg.what == TRIGGER_FLUSH) {
                    mSendMessageWorker.postToServer((String) msg.obj);
                } else if (msg.what == EMPTY_QUEUE_END) {
                    String token = (String) msg.obj;
                    // Lifts the block from EMPTY_QUEUE so events for the token are stored again.
                    removingTokens.remove(token);
                }
            }

            /**
             * Builds a flat "eagle" monitor record; sdkProperties are copied to the top level
             * after the fixed fields, so a property with the same name (for example app_id)
             * overwrites them, and an exception returns the object as far as it was filled.
             */
            private JSONObject getMonitorJson(DataDescription dataDescription) {
                JSONObject eagleJson = null;
                try {
                    eagleJson = new JSONObject();
                    eagleJson.put("app_id", appId);
                    eagleJson.put("data_version", "1.0");
                    eagleJson.put("event_tag", "eagle");
                    eagleJson.put("log_source", "sdk");
                    eagleJson.put("event", dataDescription.eventName);
                    eagleJson.put("event_ts", NtpTime.getCalibratedDate().getTime());
                    eagleJson.put("fpid", PZAppData.getUserId());
                    if (dataDescription.sdkProperties != null) {
                        for (Iterator<String> iterator = dataDescription.sdkProperties.keys(); iterator.hasNext(); ) {
                            String keyJSON = iterator.next();
                            eagleJson.put(keyJSON, dataDescription.sdkProperties.getString(keyJSON));
                        }
                    }
                    eagleJson.put("details", dataDescription.mDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return eagleJson;
            }

            /**
             * Builds a version 3.0 event record; the nested "properties" object merges the global
             * MBI attributes first and sdkProperties second, so sdkProperties win on equal keys;
             * any failure returns null.
             */
            private JSONObject getEventJson(DataDescription dataDescription) {
                if (dataDescription == null) {
                    return null;
                }
                if (pzDataConfig == null) {
                    Logger.e("MBI is not init");
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("event", dataDescription.eventName); // 事件名称
                    JSONObject details = dataDescription.mDetails;
                    JSONObject json = new JSONObject();

                    // optString yields "" when msg_type is missing.
                    String subEvent = details != null ? details.optString("msg_type") : "";
                    jsonObject.put("sub_event", subEvent); // 扩展事件名称
                    jsonObject.put("app_id", appId); // 项目游戏名简写
                    jsonObject.put("data_version", "3.0");
                    // JSONObject.toString is at least "{}", so detail is added whenever details is
                    // non-null.
                    if (details != null && !TextUtils.isEmpty(details.toString())) {
                        jsonObject.put("detail", details); // 事件详情
                    }

                    // Events on the coreEvents whitelist are tagged "core", all others "custom".
                    if (PZDataKeys.coreEvents.contains(dataDescription.eventName)) {
                        jsonObject.put("event_tag", "core"); // 默认是custom,根据事件白名单取值core
                    } else {
                        jsonObject.put("event_tag", "custom");
                    }
                    jsonObject.put("log_source", "sdk"); // 日志来源
                    // 添加自定义属性
                    Map<String, Object> attr = PZAnalyticsSDK.getMBIAttrs();
                    for (Map.Entry<String, Object> entry : attr.entrySet()) {
                        // Values are stored as strings; a null attribute value throws here, and
                        // the outer catch then makes the method return null.
                        json.put(entry.getKey(), entry.getValue().toString());
                    }
                    if (dataDescription.sdkProperties != null) {
                        for (Iterator<String> iterator = dataDescription.sdkProperties.keys(); iterator.hasNext(); ) {
                            String keyJSON = iterator.next();
                            String valueJSON = dataDescription.sdkProperties.getString(keyJSON);
                            json.put(keyJSON, valueJSON);
                        }
                    }
                    jsonObject.put("properties", json); // 属性信息
                    jsonObject.put("loop_id", dataDescription.loop_id);
                    jsonObject.put("user_id", TextUtils.isEmpty(PZAppData.getUserId()) ? "" : PZAppData.getUserId()); // 用户id
                    // A JSONException in these last fields is ignored, so the event is still
                    // returned without them.
                    try {
                        jsonObject.put("event_ts", NtpTime.getCalibratedDate().getTime());
                        jsonObject.put("session_id", TextUtils.isEmpty(EventHandler.session_id) ? "" : EventHandler.session_id);
                        jsonObject.put("launch_id", TextUtils.isEmpty(EventHandler.launch_id) ? "" : EventHandler.launch_id);
                    } catch (JSONException e) {

                    }
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * 校验上报策略，做相应处理
         *
         * @param token 当前token
         * @param count 已缓存的数据条数
         */
        private void checkSendStrategy(final String token, final int count) {
            mSendMessageWorker.postToServer(token);
        }
    }
    // 在独立线程中将数据库中的数据发送到服务器
    private class SendMessageWorker {
        /**
         * Makes each hasMessages check and the send that follows it atomic between the save thread
         * and the send thread.
         */
        private final Object mHandlerLock = new Object();
        private final RemoteService mPoster;
        private Handler mSendHandler;

        SendMessageWorker() {
            final HandlerThread thread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
            thread.start();
            mSendHandler = new AnalyticsMessageHandler(thread.getLooper());
            // 这个保持的是HttpService
            mPoster = getPoster();
        }

        /**
         * The FLUSH_QUEUE_PROCESSING marker is present only while a flush for the token runs, so
         * requests during a flush are skipped; extra pending FLUSH_QUEUE messages are allowed
         * because the handler removes them when it starts.
         */
        void postToServer(String token) {
            synchronized (mHandlerLock) {
                if (null != mSendHandler && !mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                    Message msg = Message.obtain();
                    msg.what = FLUSH_QUEUE;
                    msg.obj = token;
                    mSendHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Sent to the front of the queue so that pending FLUSH_QUEUE messages for the token are
         * removed before they can run; a flush already running is not stopped.
         */
        void emptyQueue(String token) {

            // Validate token
            if (TextUtils.isEmpty(token)) {
                return;
            }

            // Cancel pending flushes for this token
            Message msg = Message.obtain();
            msg.what = EMPTY_FLUSH_QUEUE;
            msg.obj = token;
            mSendHandler.sendMessageAtFrontOfQueue(msg);
        }

        /**
         * Schedules only when no flush is pending or running for the token, which keeps at most
         * one periodic timer per token.
         */
        void posterToServerDelayed(final String token, long delay) {
            synchronized (mHandlerLock) {
                if (null != mSendHandler && !mSendHandler.hasMessages(FLUSH_QUEUE, token) && !mSendHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                    Message msg = Message.obtain();
                    msg.what = FLUSH_QUEUE;
                    msg.obj = token;
                    try {
                        mSendHandler.sendMessageDelayed(msg, delay);
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "The app might be quiting: " + e.getMessage());
                    }
                }
            }
        }

        private static final int FLUSH_QUEUE = 0;
        private static final int FLUSH_QUEUE_PROCESSING = 1;
        private static final int EMPTY_FLUSH_QUEUE = 3;
        private static final int SEND_TO_SERVER = 4;

        private class AnalyticsMessageHandler extends Handler {
            AnalyticsMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // The handler posts a PROCESSING marker, drops other pending flushes, sends
                // synchronously, then removes the marker; because this happens on the same thread,
                // the marker is never handled and serves only as a flag for hasMessages.
                if (msg.what == FLUSH_QUEUE) {
                    String token = (String) msg.obj;
                    final PZDataConfig config = getConfig(token);
                    if (null == config) {
                        Log.w(TAG, "Could found config object for token. Canceling...");
                        return;
                    }

                    synchronized (mHandlerLock) {
                        Message flushMsg = Message.obtain();
                        flushMsg.what = FLUSH_QUEUE_PROCESSING;
                        flushMsg.obj = token;
                        mSendHandler.sendMessage(flushMsg);
                        removeMessages(FLUSH_QUEUE, token);
                    }
                    try {
                        sendData(config);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "Send data to server failed due to unexpected exception: " + e.getMessage());
                        e.printStackTrace();
                    }

                    synchronized (mHandlerLock) {
                        removeMessages(FLUSH_QUEUE_PROCESSING, token);
                        // Keeps a periodic loop going: with a 15000 ms interval, the next flush
                        // starts 15 s after this one ends, whether or not this one succeeded.
                        posterToServerDelayed(token, getFlushInterval(token));
                    }
                } else if (msg.what == EMPTY_FLUSH_QUEUE) {
                    String tokenCheck = (String) msg.obj;
                    if (null == tokenCheck) return;

                    synchronized (mHandlerLock) {
                        // Only queued FLUSH_QUEUE messages are removed; a delayed timer for the
                        // same token instance is among them.
                        removeMessages(FLUSH_QUEUE, msg.obj);
                    }
                } else if (msg.what == SEND_TO_SERVER) {
                    // Sends one DataDescription directly without the database; on failure it is
                    // only logged and not kept for a retry.
                    DataDescription dataDescription = null;
                    try {
                        dataDescription = (DataDescription) msg.obj;
                        if (null == dataDescription) {
                            return;
                        }
                        JSONObject dataDescJson = dataDescription.get();
                        final PZDataConfig config = getConfig(dataDescription.mToken);
                        sendData(config, dataDescJson);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception occurred when sending message to Server: " + e.getMessage());
                    }
                }
            }
        }
        /**
         * Single-record upload: num is fixed at 1, the signature scheme matches the batch path and
         * the response is ignored.
         */
        private void sendData(final PZDataConfig config, JSONObject output) throws JSONException, IOException, RemoteService.ServiceUnavailableException {
            final String sToken = config.mToken;

            // Validate token
            if (TextUtils.isEmpty(sToken)) {
                return;
            }

            String timeStamp = String.valueOf(System.currentTimeMillis());
            // The signature input is "pid:tag:key:timestamp", for example "0:mytag:k:1234", so the
            // server can check the request against the same key.
            String sig = Utils.md5(pid + ":" + tag + ":" + key + ":" + timeStamp);
            String connectionURL = String.format(Locale.ENGLISH, URL_FORMAT, url, pid, tag, timeStamp, sig, 1);

            // Send data to server
            mPoster.performRequest(connectionURL, output, config.getSSLSocketFactory());
        }

        private void sendData(final PZDataConfig config) {
            sendData(config.mToken, config);
        }

        /**
         * Loops over database batches until nothing is left or a request fails.
         */
        private void sendData(String token, final PZDataConfig config) {
            // Validate config
            if (config == null) {
                Log.w(TAG, "Could found config object for sendToken. Canceling...");
                return;
            }

            // Validate token
            if (TextUtils.isEmpty(config.mToken)) {
                return;
            }

            // Network available
            try {
                // When the check itself throws, the exception is logged and sending goes ahead
                // anyway.
                if (!Utils.isNetworkAvailable(config.mContext)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int count = 0;
            do {
                final String[] eventsData;
                synchronized (mDbAdapter) {
                    // generateDataString returns [lastId, payload, rowCount] for up to the bulk
                    // size of rows, or null when there is nothing to send, which ends the loop.
                    eventsData = mDbAdapter.generateDataString(token, config.getFlushBulkSize());
                }

                if (null == eventsData) {
                    return;
                }

                // 发送失败时结束循环，成功时按剩余条数继续
                count = 0;
                final String lastId = eventsData[0];
                final String rawMessage = eventsData[1];
                // A non-numeric count throws NumberFormatException, which the FLUSH_QUEUE handler
                // catches as a RuntimeException.
                final int num = Integer.parseInt(eventsData[2]);
                String errorMessage = null;
                // Rows are deleted in finally unless one of the two caught request failures
                // cleared this flag, so other runtime exceptions still delete the batch before
                // they propagate.
                boolean deleteEvents = true;

                try {

                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    String sig = Utils.md5(pid + ":" + tag + ":" + key + ":" + timeStamp);
                    // With 50 rows this gives
                    // url/log?pid=0&tag=mytag&timestamp=1234&signature=<md5>&num=50.
                    String connectionURL = String.format(Locale.ENGLISH, URL_FORMAT, url, pid, tag, timeStamp, sig, num);

                    String response = null;
                    try {
                        response = mPoster.performRequest(connectionURL, rawMessage, config.getSSLSocketFactory());
                        Log.d(TAG, "mPoster response: " + response);
                    } catch (RemoteService.ServiceUnavailableException e) {
                        deleteEvents = false;
                        errorMessage = "Cannot post message to server";
                    } catch (IOException e) {
                        deleteEvents = false;
                        errorMessage = "Cannot post message to server";
                        e.printStackTrace();
                    }
                } finally {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Log.d(TAG, errorMessage);
                    }
                    if (deleteEvents) {
                        synchronized (mDbAdapter) {
                            // cleanupEvents deletes rows up to lastId and returns how many remain;
                            // with 120 rows and a bulk size of 50 the loop sends 50, 50, 20 and
                            // sees 70, 20, 0 left. After a failure count stays 0, so retrying
                            // waits for the next scheduled flush.
                            count = mDbAdapter.cleanupEvents(lastId, token);
                        }
                        Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", count));
                    }
                }
            } while (count > 0);
        }
    }
}
