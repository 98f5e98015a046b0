/*
 * Sends user-profile screen events to Analytics only, tagging each with Source "user_profile" and
 * car_category "NA"; the user id given to the constructor is added to the toggle and benefits
 * events.
 */
package com.lorvinor.customer.analytics;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.utils.ObjectsUtils;

/**
 * UserProfile Analytics
 */
public class UserProfileAnalytics {

    /**
     * Stored as given and written through StringUtils.nullSafe into the event attributes.
     */
    String userId;

    public UserProfileAnalytics(String userId) {
        this.userId = userId;
    }

    public void trackViewDonationsDetailsClicked() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("car_category", "NA");
        attributes.put("Source", "user_profile");
        Analytics.trackEvent("view_donations_details_clicked", attributes);
    }

    /**
     * optedOut is the state before the switch, so the final state is its opposite: optedOut true
     * gives initial "opted_out" and final "opted_in". A packageName failing
     * ObjectsUtils.isNotEmpty becomes type "NA", and id is sent as its decimal string.
     */
    public void trackToggleSwitched(boolean optedOut, String packageName, long id) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("initial_state", StringUtils.nullSafe(optedOut ? "opted_out" : "opted_in"));
        attributes.put("final_state", StringUtils.nullSafe(optedOut ? "opted_in" : "opted_out"));
        attributes.put("car_category", "NA");
        attributes.put("Source","user_profile");
        attributes.put("type",ObjectsUtils.isNotEmpty(packageName) ? packageName : "NA");
        attributes.put("user_id",StringUtils.nullSafe(userId));
        attributes.put("package_id",String.valueOf(id));
        Analytics.trackEvent("toggle_switched_app",attributes);
    }

    /**
     * user_consent_taken is always "yes"; only consent_state follows isConsentGiven.
     */
    public void trackViewBenefitsClicked(boolean isConsentGiven) {
        HashMap<String,String> attributes = new HashMap<>();
        attributes.put("car_category","NA");
        attributes.put("user_consent_taken","yes");
        attributes.put("consent_state",isConsentGiven ? "yes" : "no");
        attributes.put("Source","user_profile");
        attributes.put("user_id",StringUtils.nullSafe(userId));
        Analytics.trackEvent("view_benefits_clicked",attributes);
    }

    public void trackViewBenefitsClosed() {
        HashMap<String,String> attributes = new HashMap<>();
        attributes.put("car_category","NA");
        attributes.put("Source","user_profile");
        attributes.put("user_id",StringUtils.nullSafe(userId));
        Analytics.trackEvent("view_benefits_closed",attributes);
    }
}
