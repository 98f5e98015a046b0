package com.lorvinor.customer.ui;

import java.lang.ref.WeakReference;

/**
 * Follows whether the booking screen is active, for the work it starts.
 */
public class BookingScreenPresenter {

    private final WeakReference<MainActivity> activityRef;
    private boolean active;
    private int resumeCount;

    public BookingScreenPresenter(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** The booking screen is in front and its work may run. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void onResume() {
        resumeCount++;
        active = activityRef.get() != null;
    }
}
