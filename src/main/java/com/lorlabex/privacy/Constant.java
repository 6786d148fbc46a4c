/*
 * Holds the shared-preference keys, link texts and document URLs used by the privacy dialogs. The
 * link texts are handed to SpanUtil.appendSpan together with the span for each link, and each one
 * is paired with the URL that its web view opens.
 */
package com.lorlabex.privacy;

public class Constant {

    public static final String FUND_SETTLEMENT_METHOD       = "FUND_SETTLEMENT_METHOD";
    public static final String SPECIFIED_COMMERCIAL_TRANSACTION_LAW = "SPECIFIED_COMMERCIAL_TRANSACTION_LAW";
    public static final String TERMS_OF_USE                 = "TERMS_OF_USE";
    public static final String PRIVACY_POLICY_KEY           = "PRIVACY_POLICY";
    public static final String SP_CN_PRIVACY_STATES         = "SP_CN_PRIVACY_STATES";

    public static final String USER_AGREEMENT = "《用户协议》";
    public static final String USER_AGREEMENT_URL = "http://privacy-docs.example/compliance/userAgreement.html";

    public static final String PRIVACY_POLICY = "《隐私条款》";
    public static final String PRIVACY_POLICY_URL = "http://privacy-docs.example/compliance/privacyAgreement.html";

    public static final String CHILD_PROTECTION = "《儿童隐私保护指引》";
    public static final String CHILD_PROTECTION_URL = "http://privacy-docs.example/compliance/children.html";

    /**
     * These three keys are read and written by KGCNPrivacyInternal: the version and agree time the
     * user last accepted, and the cached server config used to decide whether an update dialog is
     * due.
     */
    public static final String LAST_PRIVACY_VERSION_SP = "last_privacy_version";
    public static final String LAST_AGREE_TIMESTAMP_SP = "last_agree_timestamp";
    public static final String PRIVACY_CONFIG_SP = "privacy_config";

    /**
     * Stored as the accepted version when the first-time dialog is agreed to; because it is above
     * zero, the first-time dialog is not shown again.
     */
    public static final int DEFAULT_PRIVACY_VERSION = 1;

    public static final String CN_PRIVACY = "http://cdn-docs.example/regist-rules_files/regist-rule.html";

}
