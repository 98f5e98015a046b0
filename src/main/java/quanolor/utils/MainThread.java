package quanolor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    /**
     * Always posts, so the runnable runs after the current main-thread work even when called
     * from the main thread.
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
