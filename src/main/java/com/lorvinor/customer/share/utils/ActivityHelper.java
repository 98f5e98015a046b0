package com.lorvinor.customer.share.utils;

import android.app.Activity;
import android.view.View;

import com.lorvinor.customer.R;

/**
 * Keeps a screen's full-screen progress overlay (R.id.full_screen_progress_bar) in step with the
 * screen: when the screen comes back (resumed, or a result from a screen it started), the overlay
 * left up for the other screen is hidden.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void refresh() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View progress = activity.findViewById(R.id.full_screen_progress_bar);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
