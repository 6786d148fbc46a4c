package com.lorlabex.privacy;

public interface PrivacyCallback {
    /**
     * result is a JSON string holding "code" and "message", built by KGPrivacy.getResult.
     */
    void onPrivacyCallback(String result);

    void onPermissionCallback(int enable);
}
