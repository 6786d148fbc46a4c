package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SurveyMonkey SDK's survey screen: it names the survey (collector) and the custom
 * variables it was opened with. "Done" ends it with the respondent (extra "smRespondent", JSON with
 * completion_status "completed"); back ends it with an SMError (extra "smError").
 */
public class SurveyActivity extends Activity {

    static final String COLLECTOR = "collector";
    static final String CUSTOM_VARIABLES = "customVariables";
    private static final int CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String collector = getIntent().getStringExtra(COLLECTOR);
        String customVariables = getIntent().getStringExtra(CUSTOM_VARIABLES);
        // Only the collector and variables are shown here. No survey is loaded, so no answers come
        // back beyond the completion status.
        TextView title = new TextView(this);
        title.setText("Survey " + collector + (customVariables == null ? "" : "\n" + customVariables));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            try {
                JSONObject respondent = new JSONObject().put("collector_hash", collector)
                        .put("custom_variables", customVariables == null ? new JSONObject() : new JSONObject(customVariables))
                        .put("completion_status", "completed");
                setResult(RESULT_OK, new Intent().putExtra("smRespondent", respondent.toString()));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED, new Intent().putExtra("smError", new SMError(CANCELED, e.getMessage())));
            }
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("smError", new SMError(CANCELED, "The survey was closed before it was completed")));
        finish();
    }
}
