package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Facebook app events: the analytics service can't run here, so each event logged
 * is kept in LOGGED, in order, with a copy of its parameters as they were, for a test to read.
 */
public final class AppEventsLogger {

    /** An event as it was logged; a purchase is "fb_mobile_purchase" with its currency. */
    public static final class Event {
        public final String name;
        public final Bundle parameters;
        public final Currency currency;

        Event(String name, Bundle parameters, Currency currency) {
            this.name = name;
            this.parameters = parameters;
            this.currency = currency;
        }
    }

    public static final List<Event> LOGGED = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new Event(eventName, parameters == null ? null : new Bundle(parameters), null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // The purchase amount is not kept here, though the SDK logs it as the event's value.
        LOGGED.add(new Event("fb_mobile_purchase", parameters == null ? null : new Bundle(parameters), currency));
    }
}
