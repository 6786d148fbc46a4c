package com.surveymonkey.surveymonkeyandroidsdk.utils;

import java.io.Serializable;

/** Stand-in for the SurveyMonkey SDK's SMError: why a survey ended without a response. */
public class SMError implements Serializable {

    private final int errorCode;
    private final String description;

    public SMError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
