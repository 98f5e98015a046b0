package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/** The outstation cab picker's analytics: the ETAs shown with the cabs, and the return time picker opened. */
public class OutstationTracker {

    /** The ETA of each category shown, by category id. */
    public void trackEtas(HashMap<String, String> etas) {
        HashMap<String, String> params = new HashMap<>(etas);
        params.put("cab_category", "outstation");
        Analytics.trackEvent("outstation_cab_etas_shown", params);
    }

    /** clicked: opened by its own field rather than by picking a cab first. */
    public void trackReturnPickerShown(boolean clicked) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", "outstation");
        params.put("source", clicked ? "return_by_clicked" : "category_selected");
        Analytics.trackEvent("outstation_return_picker_shown", params);
    }
}
