package com.appsflyer;

import java.util.Map;

/** Stand-in for AppsFlyer's conversion listener: told the install's attribution and app-open attributions. */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
