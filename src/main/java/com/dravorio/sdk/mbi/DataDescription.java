package com.dravorio.sdk.mbi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A formatted message containing a
 * JSON-serialized message to be sent to the Puzzle MBI.
 */
class DataDescription {

    // Default for saveData
    private static final boolean SAVE_TO_DATABASE = true;

    public final JSONObject mDetails; // the message to send to Puzzle MBI
    final String mToken; // the Puzzle MBI token associated with this data
    /**
     * Once setNoCache clears this flag, nothing in this class sets it back.
     */
    boolean saveData = SAVE_TO_DATABASE;
    int loop_id;
    public JSONObject sdkProperties;
    String eventName;

    DataDescription(String apiToken, JSONObject message, JSONObject sdkProperties) {
        mDetails = message;
        mToken = apiToken;
        this.sdkProperties = sdkProperties;
    }

    void setNoCache() {
        saveData = false;
    }

    /**
     * Each call builds a new object that holds only the event name and details. If eventName is
     * null, put drops the "event" key.
     */
    public JSONObject get() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", eventName);
            jsonObject.put("attrs", mDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
