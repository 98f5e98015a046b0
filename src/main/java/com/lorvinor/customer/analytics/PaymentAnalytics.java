/*
 * Sends payment and add-card events for one screen and flow type. Each event carries the base
 * parameters built by baseParams plus its own keys. The profile starts as personal, and setProfile
 * changes it for every later event from this instance.
 */
package com.lorvinor.customer.analytics;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;

public class PaymentAnalytics {

    private String screen;
    private String flowType;
    private String profile = "personal";

    public PaymentAnalytics(String screen, String flowType) {
        this.screen = screen;
        this.flowType = flowType;
    }

    /**
     * Screen and flow type pass through StringUtils.safeString, but profile is put as stored, so a
     * null given to setProfile reaches the event. Each call builds a fresh map, so adding keys to
     * one event never affects another.
     */
    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("flow_type", StringUtils.safeString(flowType));
        params.put("screen", StringUtils.safeString(screen));
        params.put("Profile", profile);
        return params;
    }

    /** A bank picked for netbanking, by its code. */
    public void trackBankSelected(String bankCode) {
        HashMap<String, String> params = baseParams();
        params.put("bank_code", StringUtils.safeString(bankCode));
        Analytics.trackEvent("netbanking bank selected", params);
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Source repeats the screen value under a second key.
     */
    public void addCardClicked() {
        HashMap<String, String> params = baseParams();
        params.put("Source", StringUtils.safeString(screen));
        Analytics.trackEvent("Add Card Clicked", params);
    }

    public void addMoreOmClicked() {
        Analytics.trackEvent("Add more OM clicked", baseParams());
    }

    /**
     * status must not be null, since it is unboxed; true is reported as Failed and false as
     * Success. The raw screen is added as source, beside the safe-string screen key.
     */
    public void noCvvContinued(Boolean status) {
        HashMap<String, String> params = baseParams();
        params.put("source", screen);
        params.put("status", status ? "Failed" : "Success");
        Analytics.trackEvent("no_cvv_continued", params);

    }

    /**
     * paymentMode goes in unchecked, and nonTrusted becomes "true" or "false".
     */
    public void paymentModeSelected(String paymentMode, boolean nonTrusted) {
        HashMap<String, String> params = baseParams();
        params.put("Payment mode", paymentMode);
        params.put("non_trusted", String.valueOf(nonTrusted));
        Analytics.trackEvent("payment mode selected", params);
    }

    public void paymentActionSheetShown(String paymentMode) {
        HashMap<String, String> params = baseParams();
        params.put("Source", paymentMode);
        Analytics.trackEvent("payment action sheet shown", params);
    }

    /**
     * status is reported as "true" or "false", not as Success or Failed.
     */
    public void transactionStatusShown(boolean status, String paymentMode) {
        HashMap<String, String> params = baseParams();
        params.put("status", String.valueOf(status));
        params.put("Payment mode", paymentMode);
        Analytics.trackEvent("transaction status shown", params);
    }

    /** The payment screen of this flow is shown, for a card of the given type. */
    public void trackScreenShown(String cardType) {
        HashMap<String, String> params = baseParams();
        params.put("card_type", StringUtils.safeString(cardType));
        Analytics.trackEvent("payment screen shown", params);
    }

    public void trackBackPressed() {
        Analytics.trackEvent("payment screen back pressed", baseParams());
    }

    public void trackPayNowClicked() {
        Analytics.trackEvent("pay now clicked", baseParams());
    }

    /** An event of the add-card flow with the screen, flow and profile added to its details. */
    public void trackEvent(String eventName, java.util.Map<String, String> details) {
        // details are added after the base keys, so an entry named screen, flow_type or Profile
        // replaces the base value. Null details send the base parameters alone.
        HashMap<String, String> params = baseParams();
        if (details != null) {
            params.putAll(details);
        }
        Analytics.trackEvent(eventName, params);
    }

    public void trackSaveCardStarted() {
        Analytics.trackEvent("save card clicked", baseParams());
    }

    public void trackCardAdded(boolean autoPay) {
        HashMap<String, String> params = baseParams();
        params.put("auto_pay", String.valueOf(autoPay));
        Analytics.trackEvent("card added", params);
    }

    public void trackCardAddFailed() {
        Analytics.trackEvent("card add failed", baseParams());
    }

    public void trackSkipClicked() {
        Analytics.trackEvent("add card skipped", baseParams());
    }

    public void trackCardAddedSheetShown() {
        Analytics.trackEvent("card added sheet shown", baseParams());
    }

    public void trackKnowMoreClicked() {
        Analytics.trackEvent("card know more clicked", baseParams());
    }
}
