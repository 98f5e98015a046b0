/*
 * Sends one analytics event for each tip action, built from the category and user fixed at
 * construction plus the tip value passed in. Location and city are added only when present, so the
 * same event name can arrive with or without those keys.
 */
package com.lorvinor.customer.tipping.analytics;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The tip events of a booking's category and user: which tip was chosen, and where.
 */
public class TipAnalyticsTracker {

    private final String categoryId;
    private final String userId;

    public TipAnalyticsTracker(String categoryId, String userId) {
        this.categoryId = categoryId;
        this.userId = userId;
    }

    /**
     * A null location, coordinates, profile or city just leaves keys out; category, user_id and
     * tip_value are always put, even when they are null.
     */
    public void trackTipEvent(String event, String tipValue, UserProfile userProfile, LocationData location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", categoryId);
        params.put("user_id", userId);
        params.put("tip_value", tipValue);
        if (location != null && location.getLatLng() != null) {
            params.put("lat", String.valueOf(location.getLatLng().latitude));
            params.put("lng", String.valueOf(location.getLatLng().longitude));
        }
        if (userProfile != null && userProfile.getCity() != null) {
            params.put("city", userProfile.getCity());
        }
        Analytics.trackEvent(event, params);
    }
}
