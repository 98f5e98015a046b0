/*
 * Runs the given refresh on the handler at a fixed interval until stopped; the first run comes one
 * interval after start, not at once.
 */
package com.lorvinor.customer.ui;

import android.os.Handler;

/**
 * Refreshes the cabs near the pickup at an interval.
 */
public class CabRefreshController {

    private final Handler handler;
    private final Runnable refresh;
    private boolean running;

    public CabRefreshController(Handler handler, Runnable refresh) {
        this.handler = handler;
        this.refresh = refresh;
    }

    /** Refreshes the cabs every interval from now on. */
    public void start(final long intervalMillis) {
        // Clears any earlier loop first, so two loops never run side by side.
        stop();
        running = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    refresh.run();
                    handler.postDelayed(this, intervalMillis);
                }
            }
        }, intervalMillis);
    }

    public void stop() {
        running = false;
        // Removes every callback and message on this handler, not only this loop's, so other posts
        // to a shared handler are dropped too.
        handler.removeCallbacksAndMessages(null);
    }
}
