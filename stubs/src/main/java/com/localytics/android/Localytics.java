// Stand-in for Localytics of the Localytics analytics SDK. Nothing is uploaded from the JVM host:
// screen and event tags are checked and then dropped.
package com.localytics.android;

import java.util.Map;

public final class Localytics {

    private Localytics() {
    }

    public static void tagScreen(String screen) {
        if (screen == null || screen.isEmpty()) {
            throw new IllegalArgumentException("screen cannot be null or empty");
        }
    }

    public static void tagEvent(String eventName) {
        tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        if (eventName == null || eventName.isEmpty()) {
            throw new IllegalArgumentException("event cannot be null or empty");
        }
    }
}
