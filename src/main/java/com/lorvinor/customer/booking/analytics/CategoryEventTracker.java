package com.lorvinor.customer.booking.analytics;

import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The confirmation screen's events for one category: each carries the category and the user id.
 * Once disabled (the screen goes away), nothing more is tracked.
 */
public class CategoryEventTracker {

    private final String categoryId;
    private final String userId;
    private boolean enabled = true;

    public CategoryEventTracker(String categoryId, String userId) {
        this.categoryId = categoryId;
        this.userId = userId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", categoryId);
        params.put("userid", userId);
        return params;
    }

    private void track(String event, HashMap<String, String> params) {
        if (enabled) {
            Analytics.trackEvent(event, params);
        }
    }

    /** The confirm answer came: whether it succeeded, insurance shown and opted in, ride now or later. */
    public void trackConfirmResponse(boolean success, String insuranceShown, String insuranceOpted, boolean rideNow) {
        HashMap<String, String> params = params();
        params.put("success", String.valueOf(success));
        params.put("insurance_shown", insuranceShown);
        params.put("insurance_opted", insuranceOpted);
        params.put("ride_type", rideNow ? "ride_now" : "ride_later");
        track("confirm_response", params);
    }

    /** The confirmation screen was shown: with estimates or not, insurance shown and opted in. */
    public void trackConfirmationShown(boolean success, String insuranceShown, String insuranceOpted, boolean rideNow) {
        HashMap<String, String> params = params();
        params.put("success", String.valueOf(success));
        params.put("insurance_shown", insuranceShown);
        params.put("insurance_opted", insuranceOpted);
        params.put("ride_type", rideNow ? "ride_now" : "ride_later");
        track("confirmation_shown", params);
    }

    /** A tip event (event name given) with the tip, the user's city and the pickup. */
    public void trackTipEvent(String event, String tip, UserProfile userProfile, LocationData pickupLocation) {
        HashMap<String, String> params = params();
        params.put("tip", tip);
        if (userProfile != null) {
            params.put("city", userProfile.getCity());
        }
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            params.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            params.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        }
        track(event, params);
    }

    /** The auto tip event (event name given), as a tip event. */
    public void trackAutoTip(String event, String tip, UserProfile userProfile, LocationData pickupLocation) {
        trackTipEvent(event, tip, userProfile, pickupLocation);
    }

    /** The peak sheet's choice (event name given), ride now or later, with the surcharge of the car model. */
    public void trackPeakSheetEvent(String event, String rideType, CityBaseCarModelDetailsResponse response) {
        HashMap<String, String> params = params();
        params.put("ride_type", rideType);
        if (response != null) {
            params.put("surcharge_type", response.surchargeType);
            params.put("surcharge_amount", response.surchargeAmount);
        }
        track(event, params);
    }

    /** The peak panel shown or not (event name given), with the peak type and the surcharge of the car model. */
    public void trackPanelEvent(String event, String peakType, CityBaseCarModelDetailsResponse response) {
        HashMap<String, String> params = params();
        params.put("peak_type", peakType);
        if (response != null) {
            params.put("surcharge_type", response.surchargeType);
            params.put("surcharge_amount", response.surchargeAmount);
        }
        track(event, params);
    }

    public void trackRouteFetched(boolean success) {
        HashMap<String, String> params = params();
        params.put("success", String.valueOf(success));
        track("route_fetched", params);
    }

    /** The insurance consent: whether its error was shown, whether the call succeeded, whether consent was given. */
    public void trackInsuranceConsent(boolean errorShown, boolean success, boolean consentGiven) {
        HashMap<String, String> params = params();
        params.put("error_shown", String.valueOf(errorShown));
        params.put("success", String.valueOf(success));
        params.put("consent_given", String.valueOf(consentGiven));
        track("insurance_consent", params);
    }

    public void trackInsuranceResult(boolean success, String message) {
        HashMap<String, String> params = params();
        params.put("success", String.valueOf(success));
        params.put("message", message);
        track("insurance_result", params);
    }

    public void trackApplyCouponClick() {
        track("apply_coupon_click", params());
    }

    /** Where the screen was opened from (e.g. "consent_sheet", "fare_breakup"). */
    public void trackSource(String source) {
        HashMap<String, String> params = params();
        params.put("source", source);
        track("source", params);
    }

    public void trackSoftBlockShown(String softBlockState) {
        HashMap<String, String> params = params();
        params.put("soft_block_state", softBlockState);
        track("soft_block_shown", params);
    }
}
