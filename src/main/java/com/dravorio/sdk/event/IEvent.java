/*
 * Declares the event-tracking operations: setting user and device attributes, tracing events under
 * a numeric mode, setting the session timeout, and reading attribute sets back as strings or a
 * map. Every member is marked @Keep, so code shrinking keeps it reachable by name.
 */
package com.dravorio.sdk.event;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public interface IEvent {

    @Keep
    void setUserProperties(Map<String, Object> accountProperties);
    @Keep
    void setExtendDeviceAttrs(Map<String, Object> deviceAttrs);
    @Keep
    void traceCompleteTutorial();
    @Keep
    void setSessionTimeoutDuration(long sessionTimeout);
    @Keep
    String getKPIAttrs();
    @Keep
    void traceEvent(int mode, String event, String parameters);
    @Keep
    void addMBIProperty(String key, String value);
    @Keep
    String getMBIProperties();
    @Keep
    String getMBIBasics();
    @Keep
    String getAPFBaseAttrs();
    @Keep
    String getAdjustAttribution();
    @Keep
    Map<String, Object> getBIAttrs();
}
