/*
 * Receives the outcome of a sent SMS and hands it once to a lifecycle-aware observer. register
 * registers the receiver as not exported, attaches the observer to the LiveData, and schedules a
 * timeout on the given Handler. Each call to onReceive copies the incoming intent, adds a "status"
 * extra chosen by the result code, and posts the copy. The sent flag makes every call after the
 * first, whether a broadcast or the timeout, do nothing. unregister reverses the registration and
 * detaches the observer.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;

public class SmsSentBroadcastReceiver extends BroadcastReceiver {

    private final MutableLiveData<Intent> resultLiveData = new MutableLiveData<>();
    /**
     * Set after the first processed result; it is never reset, so each instance reports only once.
     */
    private boolean sent = false;

    /**
     * Runs on the Handler after timeoutMs. If the context is still reachable and nothing has been
     * processed yet, it presets status "success" on the caller's intent and passes it through
     * onReceive, which posts it. A weak reference keeps the pending callback from holding the
     * context.
     */
    private void notifyTimeout(WeakReference<Context> contextRef, Intent intent, long timeoutMs) {
        Context context = contextRef.get();
        if (context != null && !sent) {
            intent.putExtra("status", "success");
            try {
                onReceive(context, intent);
                Log.d("SmsSentReceiver", "Timeout occurred. No SMS broadcast received within " + timeoutMs + "ms.");
            } catch (Exception e) {
                Log.e("SmsSentReceiver", "Error in onReceive due to timeout: " + e.getMessage());
            }
        }
    }

    public LiveData<Intent> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * If registration throws, the method returns before observing or scheduling, so there is no
     * timeout and no observer for a receiver that was never registered.
     */
    public void register(Activity activity, IntentFilter intentFilter,LifecycleOwner lifecycleOwner, Observer<Intent> observer, Handler h, Intent intent, long timeoutMs) {
        try {
            activity.registerReceiver(this, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            Log.e("SmsSentReceiver", "Failed to register receiver: " + e.getMessage());
            return; // Do not proceed if registration fails
        }
        getResultLiveData().observe(lifecycleOwner, observer);
        WeakReference<Context> contextRef = new WeakReference<>(activity.getBaseContext());
        h.postDelayed(() -> notifyTimeout(contextRef, intent, timeoutMs), timeoutMs);
    }

    /**
     * The observer is removed even if unregistering throws. The delayed timeout posted by register
     * is not cancelled here; it still runs and checks sent.
     */
    public void unregister(Activity activity, Observer<Intent> observer) {
        try {
            activity.unregisterReceiver(this);
        } catch (Exception e) {
            Log.e("SmsSentReceiver", "Failed to unregister receiver: " + e.getMessage());
        }
        getResultLiveData().removeObserver(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Extras are added to a copy, so the intent that was passed in is left unchanged.
        Intent newIntent = new Intent(intent);

        if (sent) {
            return; // Do not process further
        }

        // Only RESULT_OK and generic failure write a status. Other codes only log, so the copy
        // keeps whatever status the incoming intent already carried, such as the "success" preset
        // by the timeout.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.d("SmsSender", "SMS sent successfully.");
                newIntent.putExtra("status", "success");
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.e("SmsSender", "Generic failure.");
                newIntent.putExtra("status", "failure");
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.e("SmsSender", "No service available.");
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.e("SmsSender", "Null PDU.");
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.e("SmsSender", "Radio is turned off.");
                break;
            default:
                Log.e("SmsSender", "Unknown error: " + getResultCode());
                break;
        }
        // postValue hands the value to the main thread later, so the observer sees it after this
        // method returns.
        resultLiveData.postValue(newIntent); // Notify the LiveData.
        // Mark as processed
        sent = true;
    }


}
