/*
 * Processes work for the in-app SDK on a background looper: message 1 carries an event payload to
 * onEventReceived, and message 100 fetches the rules again. Retry delays come from app resources,
 * which are loaded on first use, and each retry grows the delay by a backoff multiplier.
 */
package com.lorvinor.connect.inapp;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvinor.connect.inapp.models.EventPayload;

public class InAppRetryHandler extends Handler {

    private int retryDelay = -1;

    private static float backoffMultiplier;

    private final Context context;

    private ConnectInAppSdk sdk;

    public InAppRetryHandler(Looper looper, ConnectInAppSdk sdk, Context context) {
        super(looper);
        this.sdk = sdk;
        this.context = context;
    }

    /**
     * Succeeds only if both resources exist; getFraction with base 1 turns a value such as 150%
     * into 1.5.
     */
    private boolean loadRetryConfig() {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("connect_initial_retry_delay", "integer", context.getPackageName());
        int resourceIdForBackoff = res.getIdentifier("connect_backoff_multiplier_percentage", "fraction", context.getPackageName());
        if (resourceId > 0 && resourceIdForBackoff > 0) {
            retryDelay = res.getInteger(resourceId);
            backoffMultiplier = res.getFraction(resourceIdForBackoff, 1, 1);
            return true;
        }
        return false;
    }

    public void scheduleRetry() {
        // What 100: retry of the rules request
        Message msg = this.obtainMessage(100);
        // If the resources are missing, no retry is sent, and the next failure tries to load them
        // again.
        if (retryDelay < 0 && !loadRetryConfig()) {
            return;
        }

        sendMessageDelayed(msg, retryDelay);
        // The int delay is multiplied and then truncated: 1000 ms with 1.5 gives 1500, then 2250,
        // then 3375, and it is never reset.
        retryDelay *= backoffMultiplier;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 100:
                ConnectInAppSdk.getInstance().fetchRules();
                break;

            // The payload comes from sendEvent, which always stores an EventPayload in obj for
            // this code.
            case 1:
                EventPayload eventPayload = (EventPayload) msg.obj;
                sdk.onEventReceived(eventPayload);
        }
    }
}
