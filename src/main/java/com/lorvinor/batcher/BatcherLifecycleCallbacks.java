package com.lorvinor.batcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Flushes the batched requests when the app leaves the foreground, that is when the last started
 * activity stops. Nothing is flushed before the batcher has been initialised.
 */
public class BatcherLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private int startedActivities;

    public BatcherLifecycleCallbacks(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0 && Batcher.INSTANCE.dbHelper != null) {
            Batcher.INSTANCE.flushAllRequests(false);
            Batcher.INSTANCE.flushAllOmRequest(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
