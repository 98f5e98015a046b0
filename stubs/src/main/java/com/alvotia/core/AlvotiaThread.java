// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the one background thread its work runs on.
package com.alvotia.core;

import android.os.Handler;
import android.os.HandlerThread;

public final class AlvotiaThread {

    private static AlvotiaThread instance;

    private final Handler handler;

    private AlvotiaThread() {
        HandlerThread thread = new HandlerThread("alvotia");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AlvotiaThread get() {
        if (instance == null) {
            instance = new AlvotiaThread();
        }
        return instance;
    }

    Handler handler() {
        return handler;
    }
}
