package com.lorlabex.privacy;

public interface PrivacyCallback {
    /**
     * ret is a JSON string holding "code" and "message", built by KGPrivacy.getResult.
     */
    void onPrivacyCallback(String ret);

    void onPermissionCallback(int enable);
}
