// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the SDK's shared parts.
package com.alvotia.core;

public final class ServiceLocator {

    private static final EventStream EVENT_STREAM = new EventStream();
    private static final ErrorHandler ERROR_HANDLER = new ErrorHandler();

    private ServiceLocator() {
    }

    public static EventStream eventStream() {
        return EVENT_STREAM;
    }

    public static ErrorHandler errorHandler() {
        return ERROR_HANDLER;
    }
}
