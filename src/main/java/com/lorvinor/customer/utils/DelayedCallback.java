/*
 * Runs the listener's onTimeout once, 3000 ms after the latest schedule call. Calling schedule
 * again restarts the wait, and cancel drops a pending run.
 */
package com.lorvinor.customer.utils;

import android.os.Handler;

public class DelayedCallback {

    private Handler handler;
    private TimeoutListener callback;

    public DelayedCallback(TimeoutListener callback) {
        this.callback = callback;
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            callback.onTimeout();
        }
    };

    public void schedule() {
        cancel();
        // The handler is created on the first schedule, so runs post to that thread's Looper. A
        // cancel before then does nothing.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(timeoutTask, 3000);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }

}
