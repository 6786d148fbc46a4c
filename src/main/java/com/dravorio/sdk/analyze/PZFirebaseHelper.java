/*
 * Wraps Firebase Analytics and Crashlytics behind one lazily created singleton. Every Analytics
 * event is also echoed to a BiTest test reporter together with the device's advertising id.
 * Crashlytics calls run only when the Crashlytics class can be loaded at runtime, so the SDK still
 * works when that library is absent. Most methods catch and print exceptions rather than throwing,
 * so a failed send does not reach the caller.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.obterex.sdk.bi.test.BiTest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravorio.sdk.utils.JsonUtil;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZDevice;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PZFirebaseHelper {
    /**
     * Created once in the constructor from the first context passed to getInstance.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private static volatile PZFirebaseHelper _instance;
    /**
     * Application context, used only by tryReportTest for BiTest setup and the advertising id
     * lookup.
     */
    private final Context context;

    /**
     * Double-checked locking on a volatile field. Only the first caller's application context is
     * kept, and later context arguments are ignored.
     */
    public static  PZFirebaseHelper getInstance(Context context) {
        if (null == _instance) {
            synchronized (PZFirebaseHelper.class) {
                if (null == _instance) {
                    _instance = new PZFirebaseHelper(context);
                }
            }
        }
        return _instance;
    }

    private PZFirebaseHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Analytics gets the id first; if that throws, the catch also skips the Crashlytics id.
     */
    public void setUserId(String userId) {
        try {
            mFirebaseAnalytics.setUserId(userId);
            setCrashUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCrashUserId(String user_id) {
        if (checkCrashlyticsEnv()) {
            FirebaseCrashlytics.getInstance().setUserId(user_id);
        }
    }

    /**
     * Each value is sent as String.valueOf, so a null value becomes the text "null"; an exception
     * stops the loop and keeps the properties already set.
     */
    public void setUserProperties(Map<String, Object> userProps) {
        if (null == userProps || userProps.size() == 0) {
            return;
        }
        try {
            for (Map.Entry<String, Object> entry : userProps.entrySet()) {
                mFirebaseAnalytics.setUserProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        try {
            mFirebaseAnalytics.setSessionTimeoutDuration(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bundle is replaced with an empty one, so Analytics and the test echo never see null.
     */
    public void traceEvent(String name, Bundle params) {
        if (params == null ) {
            params = new Bundle();
        }
        try {
            mFirebaseAnalytics.logEvent(name, params);
            // The test echo runs only after logEvent returns without throwing.
            tryReportTest(name, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceLoginEvent(Bundle params) {
        if (params == null ) {
            params = new Bundle();
        }
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
            tryReportTest(FirebaseAnalytics.Event.LOGIN, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceTutorialCompleteEvent() {
        try {
            // Sends no parameters, so the test echo receives null and builds no params JSON.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
            tryReportTest(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tracePurchaseEvent(Bundle params) {
        if (params == null ) {
            params = new Bundle();
        }
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
            tryReportTest(FirebaseAnalytics.Event.PURCHASE, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stackInfo must be a JSON array of objects with class, method, file and line keys; missing
     * keys become "" or 0.
     */
    public void recordException(String messageType, String msg, String stackInfo) {
        if (!checkCrashlyticsEnv()) {
            return;
        }
        try {
            // Example: [{"class":"A","method":"m","file":"A.java","line":12}] yields one frame
            // A.m(A.java:12); text that is not an array throws and nothing is recorded.
            JSONArray stackTrace = new JSONArray(stackInfo);
            int stack_len = stackTrace.length();
            StackTraceElement[] elements = new StackTraceElement[stack_len];
            for(int i=0; i<stack_len; i++) {
                JSONObject jsonObject = stackTrace.getJSONObject(i);
                elements[i] = new StackTraceElement(jsonObject.optString("class"), jsonObject.optString("method"), jsonObject.optString("file"),jsonObject.optInt("line"));
            }
            Exception exception = new Exception(msg);
            // Replacing the stack trace makes Crashlytics group the report by the supplied frames
            // instead of this method's own call site.
            exception.setStackTrace(elements);
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on each value's runtime type to the matching Crashlytics overload; null values
     * and other types, such as Short, are skipped. No exception handling here, unlike the
     * Analytics methods.
     */
    public void setCrashCustomKey(Map<String, Object> attributes) {
        if (!checkCrashlyticsEnv()) {
            return;
        }
        if (attributes != null) {
            for (Map.Entry entry : attributes.entrySet()) {
                if (entry.getValue() instanceof String)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), entry.getValue().toString());
                else if (entry.getValue() instanceof Boolean)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), Boolean.parseBoolean(entry.getValue().toString()));
                else if (entry.getValue() instanceof Integer)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), Integer.parseInt(entry.getValue().toString()));
                else if (entry.getValue() instanceof Float)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), Float.parseFloat(entry.getValue().toString()));
                else if (entry.getValue() instanceof Double)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), Double.parseDouble(entry.getValue().toString()));
                else if (entry.getValue() instanceof Long)
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(), Long.parseLong(entry.getValue().toString()));
            }
        }
    }
    
    private boolean checkCrashlyticsEnv() {
        try {
            // Loading by name instead of referencing the class directly lets this check return
            // false instead of failing when Crashlytics is not on the classpath.
            Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            return true;
        } catch (ClassNotFoundException e) {
            Logger.w("Not found class 'com.google.firebase.crashlytics.FirebaseCrashlytics'");
            return false;
        }
    }
    /**
     * Every failure here is swallowed so the test echo can never affect the real Analytics send.
     */
    private void tryReportTest(String eventName, Bundle params) {
        try {
            BiTest.getInstance().init(context);
            JSONObject json = null;
            // With empty or null params json stays null and the reporter receives no parameter
            // object.
            if(params!=null&&!params.isEmpty()){
                for (String key: params.keySet()) {
                    json = JsonUtil.put(json,key,params.get(key));
                }
            }
            // extra carries only the Google Play advertising id, serialized to a string for the
            // reporter.
            JSONObject extra = JsonUtil.put(null,"gaid", PZDevice.getGooglePlayAdId(context));
            BiTest.getInstance().testToolType("ad","firebase", eventName,json,extra.toString());
        }
        catch (Exception ignored){
        }
    }
}
