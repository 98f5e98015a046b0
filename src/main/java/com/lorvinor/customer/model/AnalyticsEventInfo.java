/*
 * Holds one analytics event record: its name, an optional Volley error with a reason, whether a
 * popup was shown, extra instrumentation key-values and an integer argument count that is set
 * later. The end time is taken from the system clock when the object is built.
 */
package com.lorvinor.customer.model;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class AnalyticsEventInfo {
    private String eventName;
    private VolleyError error;
    private String errorReason;
    private long endTime;
    private boolean isPopupShown;
    private int arguments;
    private HashMap<String, String> instrumentationDetails ;


    /**
     * Leaves instrumentationDetails null.
     */
    public AnalyticsEventInfo(String eventName, VolleyError error, String reason, boolean isPopupShown) {
        this.eventName = eventName;
        this.error = error;
        this.errorReason = reason;
        this.isPopupShown = isPopupShown;
        this.endTime = System.currentTimeMillis();
    }

    /**
     * Uses NA as the reason and leaves the popup flag false.
     */
    public AnalyticsEventInfo(String eventName, HashMap<String , String> instrumentationDetails,VolleyError error) {
        this.eventName = eventName;
        this.instrumentationDetails = instrumentationDetails;
        this.error = error;
        this.errorReason = "NA";
        this.endTime = System.currentTimeMillis();
    }

    public int getArguments() {
        return arguments;
    }

    public long getEndTime() {
        return endTime;
    }

    public VolleyError getError() {
        return error;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Returns the stored map itself, so edits by the caller show up here too.
     */
    public HashMap<String, String> getInstrumentationDetails() {
        return instrumentationDetails;
    }

    public boolean isPopupShown() {
        return isPopupShown;
    }

    public void setArguments(int arguments) {
        this.arguments = arguments;
    }

    public void setError(VolleyError error) {
        this.error = error;
    }
}
