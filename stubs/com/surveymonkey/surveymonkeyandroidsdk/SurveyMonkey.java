package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the SurveyMonkey SDK: SurveyMonkey's survey pages can't be reached here. It opens
 * the stand-in's survey screen (SurveyActivity) for a result, as the SDK opens its own; the caller
 * gets that result through its activity's onActivityResult.
 */
public class SurveyMonkey {

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String collectorHash) {
        startSMFeedbackActivityForResult(activity, requestCode, collectorHash, null);
    }

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String collectorHash, JSONObject customVariables) {
        Intent intent = new Intent(activity, SurveyActivity.class).putExtra(SurveyActivity.COLLECTOR, collectorHash);
        if (customVariables != null) {
            intent.putExtra(SurveyActivity.CUSTOM_VARIABLES, customVariables.toString());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
