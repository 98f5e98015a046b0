/*
 * Base UPI callback that holds its activity weakly, so a pending request does not keep a closed
 * screen alive. Subclasses supply onSuccess.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.widget.Toast;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Error;
import com.razorpay.upi.ErrorAction;
import com.razorpay.upi.RazorpayUpiResponse;

import java.lang.ref.WeakReference;

public abstract class BaseCallback<T extends RazorpayUpiResponse> implements Callback<T> {

    private WeakReference<Activity> activityWeakReference;

    BaseCallback(Activity weakActivity) {
        activityWeakReference = new WeakReference<>(weakActivity);
    }

    /**
     * Does nothing if the activity has been collected. Only the initiateVerification action clears
     * prefs except essentials, shows the description and closes the activity; all other failures
     * are ignored here.
     */
    @Override
    public void onFailure(Error error) {
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        if (error.getErrorAction().equals(ErrorAction.initiateVerification)) {
            SharedPreferenceUtil.clearAllPrefsExceptEssentials(activity);
            Toast.makeText(activity,
                    error.getErrorDescription(), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
