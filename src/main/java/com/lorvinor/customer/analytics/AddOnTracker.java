package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The add-on (ride insurance) consent row's analytics for one screen and user: the consent toggle
 * shown, toggled, and its info icon tapped.
 */
public class AddOnTracker {

    private final String sourceScreen;
    private final String userId;

    public AddOnTracker(String sourceScreen, String userId) {
        this.sourceScreen = sourceScreen;
        this.userId = userId;
    }

    /** The info icon of the read-only row (revised) or of the toggle, with the add-on's state. */
    public void trackInfoClick(boolean revised, boolean applied) {
        HashMap<String, String> params = baseParams();
        params.put("layout", revised ? "revised" : "consent");
        params.put("applied", String.valueOf(applied));
        Analytics.trackEvent("add_on_info_clicked", params);
    }

    public void trackToggleChange(boolean optedIn, String addOnType) {
        HashMap<String, String> params = baseParams();
        params.put("opt_in", String.valueOf(optedIn));
        params.put("add_on_type", String.valueOf(addOnType));
        Analytics.trackEvent("add_on_toggle_changed", params);
    }

    public void trackConsentShown(boolean defaultOptIn) {
        HashMap<String, String> params = baseParams();
        params.put("default_opt_in", String.valueOf(defaultOptIn));
        Analytics.trackEvent("add_on_consent_shown", params);
    }

    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_screen", String.valueOf(sourceScreen));
        params.put("user_id", String.valueOf(userId));
        return params;
    }
}
