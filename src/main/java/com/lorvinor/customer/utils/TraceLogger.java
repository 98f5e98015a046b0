package com.lorvinor.customer.utils;

import com.lorvinor.customer.app.OLog;

/**
 * Method-exit traces: how long a method of a class took, with what it returned.
 */
public final class TraceLogger {

    private TraceLogger() {
    }

    public static void logDuration(String className, String methodName, long durationMs, String result) {
        OLog.debug("trace " + className + "." + methodName + " took " + durationMs + " ms, returned " + result);
    }
}
