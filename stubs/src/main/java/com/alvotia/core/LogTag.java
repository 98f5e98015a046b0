// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the tag its classes log under.
package com.alvotia.core;

public final class LogTag {

    private LogTag() {
    }

    public static String of(Class<?> type) {
        return "Alvotia/" + type.getSimpleName();
    }
}
