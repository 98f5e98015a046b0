package com.lorvinor.customer.tracking;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The ride insurance analytics of a booking screen: the insurance add-on's opt-in at booking,
 * with how often the add-ons were refreshed (an add-on opted out) before it.
 */
public class InsuranceTracker {

    private final String userId;
    private int refreshCount;

    public InsuranceTracker(String userId) {
        this.userId = userId;
    }

    /** The add-ons were fetched again after the user changed one. */
    public void onAddOnsRefreshed() {
        refreshCount++;
    }

    /**
     * The booking's insurance: whether it was opted ("yes"/"no"), whether it was on by default,
     * whether the booking went through, the add-on package and the ride and booking profiles.
     */
    public void trackInsurance(String optAction, String defaultOptIn, boolean status, String packageId,
                               String profile, String bookingProfile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("opt_in", String.valueOf(optAction));
        params.put("default_opt_in", String.valueOf(defaultOptIn));
        params.put("status", status ? "success" : "failure");
        params.put("package_id", String.valueOf(packageId));
        params.put("profile", String.valueOf(profile));
        params.put("booking_profile", String.valueOf(bookingProfile));
        params.put("add_on_refresh_count", String.valueOf(refreshCount));
        Analytics.trackEvent("ride_insurance_booking", params);
    }
}
