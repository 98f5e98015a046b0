/*
 * Reports success or failure analytics events: each call starts from the attribute map returned by
 * FingerprintUtil.buildLegacyFingerprint, adds a "status" entry (plus "failure_reason" for
 * failures) and sends it through Analytics.trackEvent. The constructor keeps the DataManager and
 * copies two of its values into protected fields for subclasses.
 */
package com.lorvinor.customer.analytics;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.FingerprintUtil;

import java.util.HashMap;

import yoda.analytics.Analytics;

public class BaseAnalytics {

    protected UserProfile userProfile;
    protected CustomerSession session;
    protected DataManager dataManager;

    public BaseAnalytics(DataManager dataManager) {
        this.dataManager = dataManager;
        // Read once at construction; later changes held by the DataManager are not picked up by
        // these fields.
        userProfile = dataManager.getCurrentRide();
        session = dataManager.getCurrentBooking();
    }

    public void trackFailure(String eventName, String reason){
        HashMap<String, String> attributes = FingerprintUtil.buildLegacyFingerprint();
        attributes.put("status",  "failure");
        attributes.put("failure_reason",  reason);
        Analytics.trackEvent(eventName, attributes);
    }

    /**
     * As trackFailure, with "status" success and no reason.
     */
    public void trackSuccess(String eventName) {
        HashMap<String, String> attributes = FingerprintUtil.buildLegacyFingerprint();
        attributes.put("status", "success");
        Analytics.trackEvent(eventName, attributes);
    }
}
