/*
 * Callback given a completion code and the answer string when a survey finishes.
 */
package com.dravorio.sdk.Listener;

public interface SurveyListener {

    void onSurveyFinish(int code, String answer);
}
