/*
 * Measures how long an event has run since its start time, from SystemClock.elapsedRealtime plus a
 * stored extra duration, and formats the result in the chosen time unit with three decimals.
 */
package com.dravorio.sdk.mbi;

import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Measures the duration of an event.
 */
class EventTimer {

    /**
     * Added to the span since startTime in duration(); changed only through its setter.
     */
    private long eventAccumulatedDuration; // 統計暫停的總事件

    private long startTime;

    private final TimeUnit timeUnit;

    EventTimer(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        // reset
        eventAccumulatedDuration = 0;
        // elapsedRealtime keeps counting in deep sleep and does not move when the wall clock is
        // changed.
        startTime = SystemClock.elapsedRealtime();

    }

    /**
     * Calculate the duration of an event
     *
     * @return the calculated duration of event
     */
    String duration() {
        // Example: 90500 ms gives "90.500" in SECONDS and "1.508" in MINUTES; a unit other than
        // the four checked keeps the ms value.
        long elapsedTime = SystemClock.elapsedRealtime() - startTime + eventAccumulatedDuration;
        try {
            // durations outside 0 ~ 86_400_000 ms (one day) are reported as 0
            if (elapsedTime < 0 || elapsedTime > 24 * 60 * 60 * 1000) {
                return String.valueOf(0);
            }

            float timeResult = elapsedTime;
            if (timeUnit == TimeUnit.MILLISECONDS) {
                timeResult = elapsedTime;
            } else if (timeUnit == TimeUnit.SECONDS) {
                timeResult = elapsedTime / 1000.0f;
            } else if (timeUnit == TimeUnit.MINUTES) {
                timeResult = elapsedTime / 1000.0f / 60.0f;
            } else if (timeUnit == TimeUnit.HOURS) {
                timeResult = elapsedTime / 1000.0f / 60.0f / 60.0f;
            }

            if (timeResult < 0) {
                return String.valueOf(0);
            } else {
                return String.format(Locale.ENGLISH, "%.3f", (timeResult));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(0);
        }
    }

    long getStartTime() {
        return startTime;
    }

    long getEventAccumulatedDuration() {
        return eventAccumulatedDuration;
    }

    /**
     * Expects a value on the elapsedRealtime clock, as duration() subtracts it from that clock.
     */
    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    void setEventAccumulatedDuration(long eventAccumulatedDuration) {
        this.eventAccumulatedDuration = eventAccumulatedDuration;
    }
}
