// Stand-in for Apsalar of the Apsalar (Singular) attribution SDK. Nothing is uploaded from the JVM
// host: events are checked and then dropped.
package com.apsalar.sdk;

import org.json.JSONObject;

public final class Apsalar {

    private Apsalar() {
    }

    public static void event(String name) {
        check(name);
    }

    public static void event(String name, JSONObject args) {
        check(name);
    }

    public static void event(String name, Object... args) {
        check(name);
        if (args != null && args.length % 2 != 0) {
            throw new IllegalArgumentException("event arguments must be key/value pairs");
        }
    }

    private static void check(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("event name cannot be null or empty");
        }
    }
}
