package com.facebook;

/** Stand-in for the error part of a Graph or game-services answer. */
public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    /**
     * The SDK's error also has a type, subcode and HTTP status.
     */
    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
