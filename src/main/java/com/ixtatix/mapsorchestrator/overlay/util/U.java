/*
 * Logging helpers for tagged, error and debug text; their bodies are empty, so calls do nothing.
 */
package com.ixtatix.mapsorchestrator.overlay.util;

public class U {

    public static void logTagged(String tag, String instanceData) {
    }

    public static void logError(String instanceData) {
    }

    public static void logDebug(String data) {
    }
}
