/*
 * Each of the four constructors forwards its arguments unchanged to the matching
 * BottomSheetCustomView constructor and then finishes the activity it was given, whichever
 * constructor is used.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * Bottom sheet view that finishes its host activity as soon as it is created.
 **/

public class HeadlessDialogView extends BottomSheetCustomView {
    public HeadlessDialogView(@NonNull Activity activity, TurboSessionState turboSessionState) {
        super(activity, turboSessionState);
        // finish() comes after super() because Java requires the superclass constructor to run
        // first. finish() only asks Android to close the activity, so construction still completes
        // and the view is returned to the caller.
        activity.finish();
    }

    public HeadlessDialogView(
            @NonNull Activity activity, TurboSessionState turboSessionState, AttributeSet attrs) {
        super(activity, turboSessionState, attrs);
        activity.finish();
    }

    public HeadlessDialogView(
            @NonNull Activity activity, TurboSessionState turboSessionState, AttributeSet attrs, int defStyleAttr) {
        super(activity, turboSessionState, attrs, defStyleAttr);
        activity.finish();
    }

    public HeadlessDialogView(
            @NonNull Activity activity,
            TurboSessionState turboSessionState,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(activity, turboSessionState, attrs, defStyleAttr, defStyleRes);
        activity.finish();
    }
}
