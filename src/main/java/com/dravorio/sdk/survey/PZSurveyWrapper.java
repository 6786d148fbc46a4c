/*
 * Launches a SurveyMonkey feedback activity for a collector hash and reports its outcome to one
 * SurveyListener. The lazily created singleton holds the SurveyMonkey client and the listener from
 * the latest showSurvey call. initialize registers it with BaseAppLifecycle, whose adapter this
 * class extends for its onActivityResult override. showSurvey must run before a result arrives, or
 * there is no listener to notify. Results are matched by the fixed request code 100001: success
 * reports code 0, and failure reports the SDK's error code or 10005.
 */
package com.dravorio.sdk.survey;

import android.app.Activity;
import android.content.Intent;

import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public class PZSurveyWrapper extends ActivityLifecycleAdapter {
    /**
     * Request code passed to the survey activity and checked in onActivityResult; a result with
     * any other code is ignored here.
     */
    private final static int REQUEST_CODE = 100001;
    private volatile static PZSurveyWrapper _instance = null;
    private SurveyMonkey mSurveyMonkey;
    private SurveyListener mSurveyListener;

    /**
     * Double-checked locking on the class with the volatile field, so concurrent first calls still
     * create only one instance.
     */
    public static PZSurveyWrapper getInstance() {
        if (_instance == null) {
            synchronized (PZSurveyWrapper.class) {
                if (_instance == null) {
                    _instance = new PZSurveyWrapper();
                }
            }
        }
        return _instance;
    }

    private PZSurveyWrapper() {
        mSurveyMonkey = new SurveyMonkey();
    }

    public void initialize() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    /**
     * 展示问卷
     *
     * @param activity
     * @param collector_hash
     */
    public void showSurvey(Activity activity, String collector_hash, final JSONObject customVar, SurveyListener listener) {
        try {
            // Stored before the launch so that both the catch block below and a later
            // onActivityResult reach this listener; a later showSurvey call replaces it.
            mSurveyListener = listener;
            if (customVar == null) {
                mSurveyMonkey.startSMFeedbackActivityForResult(activity, REQUEST_CODE, collector_hash);
            } else {
                mSurveyMonkey.startSMFeedbackActivityForResult(activity, REQUEST_CODE, collector_hash, customVar);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mSurveyListener != null) {
                // A launch failure is reported at once with code 10005 and the exception text; the
                // same code is used when a failed result carries no SMError.
                mSurveyListener.onSurveyFinish(10005, e.toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mSurveyListener != null) {
                    // The listener gets code 0 before the respondent data is parsed, so a parse
                    // failure below is only printed and never changes the reported result.
                    mSurveyListener.onSurveyFinish(0, "completed");
                }
                try {
                    /**
                     * To get response data
                     * Get the respondent data in a intent with key smRespondent
                     */
                    String response = data.getStringExtra("smRespondent");
                    Logger.i(response);
                    if (response != null) {
                        JSONObject respondent = new JSONObject(response);
                        String completionStatus = respondent.optString("completion_status");
                        Logger.i("completion_status: " + completionStatus);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Defaults for a non-OK result: with a null intent or no "smError" extra, the
                // listener receives 10005 and an empty message.
                int code = 10005;
                String msg = "";
                if (data != null) {
                    SMError smError = (SMError) data.getSerializableExtra("smError");
                    if (smError != null) {
                        code = smError.getErrorCode();
                        msg = smError.getDescription();
                    }
                }
                if (mSurveyListener != null) {
                    mSurveyListener.onSurveyFinish(code, msg);
                }
            }
        }

    }

}
