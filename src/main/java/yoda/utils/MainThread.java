package yoda.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread.
 */
public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
