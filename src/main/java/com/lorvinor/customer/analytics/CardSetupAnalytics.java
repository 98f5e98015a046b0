/*
 * Each public method sends a single event through track, which attaches the screen the add-card
 * flow was opened from. A null screen is sent as "NA".
 */
package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/** The steps of adding a card, each tracked with the screen the add-card flow was opened from. */
public final class CardSetupAnalytics {

    private CardSetupAnalytics() {
    }

    private static void track(String event, String screen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen", screen == null ? "NA" : screen);
        Analytics.trackEvent(event, params);
    }

    public static void trackScreenOpened(String screen) {
        track("add_card_screen_shown", screen);
    }

    public static void trackCardNumberEntered(String screen) {
        track("card_number_entered", screen);
    }

    public static void trackCardNumberValidity(String screen, boolean isValid) {
        // The event name is picked from the flag: true sends card_number_valid and false sends
        // card_number_invalid, each with the same screen param.
        track(isValid ? "card_number_valid" : "card_number_invalid", screen);
    }

    public static void trackCardSubmitted(String screen) {
        track("card_submitted", screen);
    }

    public static void trackCardValidated(String screen) {
        track("card_validated", screen);
    }

    public static void trackCardValidationFailed(String screen) {
        track("card_validation_failed", screen);
    }
}
