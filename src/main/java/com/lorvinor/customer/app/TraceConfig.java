package com.lorvinor.customer.app;

import java.util.HashSet;
import java.util.Set;

/**
 * Which performance traces are on, by name. None is on until set.
 */
public final class TraceConfig {

    private static final Set<String> ENABLED = new HashSet<>();

    private TraceConfig() {
    }

    public static synchronized void setEnabled(String trace, boolean enabled) {
        if (enabled) {
            ENABLED.add(trace);
        } else {
            ENABLED.remove(trace);
        }
    }

    public static synchronized boolean isEnabled(String trace) {
        return ENABLED.contains(trace);
    }
}
