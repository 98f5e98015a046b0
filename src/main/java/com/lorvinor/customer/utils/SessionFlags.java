package com.lorvinor.customer.utils;

/**
 * Flags of the running session, shared by the screens.
 */
public final class SessionFlags {

    /** The next visible refresh of the booking screen skips its cab info request. */
    public static boolean skipNextRefresh;

    private SessionFlags() {
    }
}
