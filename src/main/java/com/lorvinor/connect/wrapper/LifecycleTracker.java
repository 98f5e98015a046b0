/*
 * Counts started activities to tell when the app comes to the foreground and when it leaves, and
 * keeps the in-app SDK pointed at the visible activity. The count is only right if this object
 * sees every start and stop, so it has to be registered as an Application lifecycle callback
 * before any activity starts.
 */
package com.lorvinor.connect.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorvinor.connect.event.ConnectEventSdk;
import com.lorvinor.connect.inapp.ConnectInAppSdk;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int startedCount = 0;
    String currentScreen;
    String screenPrefix;


    public LifecycleTracker (Context context){
        currentScreen = context.getApplicationContext().getPackageName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // A create while no activity is started, such as at launch, flushes the event batch.
        if (startedCount == 0) {
            ConnectEventSdk.getInstance().flushBatch();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount ++;
        currentScreen = screenPrefix + activity.getLocalClassName();
        ConnectInAppSdk.getInstance().setActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount --;
        // A count of zero means no activity is visible anymore, so pending in-app messages are
        // cleared and queued events are sent.
        if (startedCount == 0) {
            ConnectInAppSdk.getInstance().clearPendingMessages();
            ConnectEventSdk.getInstance().sendQueuedEvents();
        }
        // When A opens B, B starts before A stops, so currentScreen already names B; A's stop then
        // leaves B's activity set in the in-app SDK.
        if ((screenPrefix + activity.getLocalClassName()).equals(currentScreen)) {
            ConnectInAppSdk.getInstance().setActivity(null);
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
