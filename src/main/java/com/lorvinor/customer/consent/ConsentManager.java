package com.lorvinor.customer.consent;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Records the user's taps on the insurance and donation links of a fare breakup, and the consent
 * state they were made in, for the category and user it was made for.
 */
public class ConsentManager {

    private final String categoryId;
    private final String userId;

    public ConsentManager(String categoryId, String userId) {
        this.categoryId = categoryId;
        this.userId = userId;
    }

    public void handleInsuranceClick() {
        Analytics.trackEvent("fare_breakup_insurance_clicked", baseParams());
    }

    /**
     * Records whether the user had given insurance consent and in which state the consent was.
     */
    public void handleInsuranceConsent(String userConsentTaken, String consentState) {
        HashMap<String, String> params = baseParams();
        params.put("user_consent_taken", userConsentTaken != null ? userConsentTaken : "NA");
        params.put("consent_state", consentState != null ? consentState : "NA");
        Analytics.trackEvent("fare_breakup_insurance_consent", params);
    }

    public void handleDonationClick() {
        Analytics.trackEvent("fare_breakup_donation_clicked", baseParams());
    }

    public void handleDonationConsent() {
        Analytics.trackEvent("fare_breakup_donation_consent", baseParams());
    }

    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", categoryId != null ? categoryId : "NA");
        params.put("user_id", userId != null ? userId : "NA");
        return params;
    }
}
