// Stand-in for ApayUncaughtExceptionHandler of the Amazon Pay common library: while an SDK screen is open it
// records a crash as a metric event of the flow, then hands the exception on to the handler it replaced.
package com.amazon.android.apay.commonlibrary.commonlib.exception;

import android.app.Activity;

import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;

public class ApayUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler prevDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final String stitchingId;
    private Activity activity;

    public ApayUncaughtExceptionHandler(Activity activity, String stitchingId) {
        this.activity = activity;
        this.stitchingId = stitchingId;
    }

    public Thread.UncaughtExceptionHandler getPrevDefaultExceptionHandler() {
        return prevDefaultExceptionHandler;
    }

    /** Lets go of the screen once it is destroyed. */
    public void tearDown() {
        activity = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String screen = activity == null ? "NoActivity" : activity.getClass().getSimpleName();
        InstrumentUtil.addMetricEvent(throwable.getClass().getSimpleName(), "CRASH." + screen, stitchingId);
        if (prevDefaultExceptionHandler != null) {
            prevDefaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
