/*
 * Sends ride-details events for one ride, tagging most of them with the car category given at
 * construction, passed through safeString.
 */
package com.lorvinor.customer.analytics;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;

public class RideDetailsAnalytics {
    private final String bookingId;
    private final String carCategory;

    public RideDetailsAnalytics(String carCategory, String bookingId) {
        this.carCategory = carCategory;
        this.bookingId = bookingId;
    }

    /**
     * The category goes under cab_category here, unlike the car_category key of the other events;
     * both booleans become yes or no.
     */
    public void cancelRide(String cancelReason, boolean withInsurance, boolean withDonation) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", StringUtils.safeString(carCategory));
        params.put("Cancel Reason", StringUtils.safeString(cancelReason));
        params.put("with_insurance", withInsurance ? "yes" : "no");
        params.put("with_donations", withDonation ? "yes" : "no");
        Analytics.trackEvent("Rides Ride Cancelled", params);
    }

    public void emailPolicyClicked() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "your_rides");
        params.put("car_category", StringUtils.safeString(carCategory));
        Analytics.trackEvent("email_policy_clicked", params);
    }

    public void viewDonationsDetailsClicked() {
        HashMap<String, String> params = new HashMap<>();
        params.put("car_category", StringUtils.safeString(carCategory));
        params.put("source", "ride_details");
        Analytics.trackEvent("view_donations_details_clicked", params);
    }

    /**
     * On send, the real flags and the safe-string reason are reported; for example, send with a
     * failed response gives action_taken send and response failure. On cancel, emailChanged,
     * isSucess and failureReason are ignored, and the fixed values no, NA and NA are sent.
     */
    public void emailPolicyActionTaken(boolean action, boolean emailChanged, boolean isSucess, String failureReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action_taken", action ? "send" : "cancel");
        params.put("car_category", StringUtils.safeString(carCategory));

        if (action) {
            params.put("email_changed", emailChanged ? "yes" : "no");
            params.put("response", isSucess ? "success" : "failure");
            params.put("failure_reason", StringUtils.safeString(failureReason));
        } else {
            params.put("email_changed", "no");
            params.put("response", "NA");
            params.put("failure_reason", "NA");
        }
        Analytics.trackEvent("email_policy_action_taken", params);
    }

    public void informationClickRideInfo() {
        Analytics.trackEvent("information_click_rideinfo");
    }

    /**
     * No car category is added here; the booking id, action and text are put as passed in, and
     * Source is always ride_details.
     */
    public void reaffirmationCtaClicked(String ctaText, String action, String bookingID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_id", bookingID);
        params.put("Action", action);
        params.put("Message", ctaText);
        params.put("Source", "ride_details");
        Analytics.trackEvent("Reaffirmation cta clicked", params);
    }

}
