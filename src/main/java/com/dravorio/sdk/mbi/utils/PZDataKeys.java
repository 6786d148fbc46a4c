/*
 * Defines a fixed, read-only set of event names. Trying to add to it at run time throws
 * UnsupportedOperationException.
 */
package com.dravorio.sdk.mbi.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The events the SDK itself sends; they are tagged "core", every other event "custom".
 */
public class PZDataKeys {

    public static final Set<String> coreEvents = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "launch_start", "launch_end", "session_start", "session_end", "focus_in", "focus_out",
            "new_user", "payment")));
}
