package com.lorvinor.customer.tracking;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The ride details (billing) screen's analytics; every event carries the ride's category and the
 * user.
 */
public class RideDetailsTracker {

    private final String categoryId;
    private final String userId;

    public RideDetailsTracker(String categoryId, String userId) {
        this.categoryId = categoryId;
        this.userId = userId;
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", String.valueOf(categoryId));
        params.put("user_id", String.valueOf(userId));
        return params;
    }

    /** The user cancelled the ride, with the add-ons (insurance, donation) the ride had. */
    public void trackCancel(String reason, boolean withInsurance, boolean withDonations) {
        HashMap<String, String> params = params();
        params.put("reason", String.valueOf(reason));
        params.put("insurance", String.valueOf(withInsurance));
        params.put("donation", String.valueOf(withDonations));
        Analytics.trackEvent("Ride details cancel", params);
    }

    /**
     * The insurance email dialog closed: whether the mail was asked for, whether the address was
     * changed, whether it went out, and the failure shown ("NA" when none).
     */
    public void trackInsuranceEmail(boolean sendClicked, boolean emailChanged, boolean success, String failureReason) {
        HashMap<String, String> params = params();
        params.put("send_clicked", String.valueOf(sendClicked));
        params.put("email_changed", String.valueOf(emailChanged));
        params.put("success", String.valueOf(success));
        params.put("failure_reason", String.valueOf(failureReason));
        Analytics.trackEvent("Ride details insurance email", params);
    }

    public void trackInfoClicked() {
        Analytics.trackEvent("Ride details fare info clicked", params());
    }

    public void trackInsuranceClicked() {
        Analytics.trackEvent("Ride details insurance clicked", params());
    }

    public void trackDonationClicked() {
        Analytics.trackEvent("Ride details donation clicked", params());
    }

    /** A button of the reaffirm dialog (its message) was tapped: the action it runs. */
    public void trackReaffirmAction(String message, String action, String bookingId) {
        HashMap<String, String> params = params();
        params.put("message", String.valueOf(message));
        params.put("action", String.valueOf(action));
        params.put("booking_id", String.valueOf(bookingId));
        Analytics.trackEvent("Ride details reaffirm action", params);
    }
}
