/*
 * Holds one tracked action stamped with the time it was built: the constructor reads the clock
 * once and stores that value both as the first entry of the times list and as the last time. Gson
 * serializes it, with lastTimestamp under "last_timestamp". Only the times change after
 * construction, through their two setters, and neither setter updates the other field.
 */
package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracked action as the tracker takes it: what was acted on (category, label, type), the action, an optional
 * value, and the times it happened.
 */
public class AnalyticsEvent {

    private String category;
    private String action;
    private String label;
    private String type;
    private Meta meta;
    /**
     * Starts as a new list so the constructor can append to it; setTimestamps swaps in the
     * caller's list object.
     */
    private List<Long> timestamps = new ArrayList<Long>();
    @SerializedName("last_timestamp")
    private long lastTimestamp;

    public AnalyticsEvent(String category, String action, String label, String type, String metaValue) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.type = type;
        // A null metaValue leaves meta null, so getMeta then returns null.
        if (metaValue != null) {
            this.meta = new Meta(metaValue);
        }
        // One clock read feeds both fields, so with a read of t the list is [t] and lastTimestamp
        // is t.
        long now = System.currentTimeMillis();
        timestamps.add(now);
        lastTimestamp = now;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Returns the live list, so adding to it changes this event.
     */
    public List<Long> getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(List<Long> timestamps) {
        this.timestamps = timestamps;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * A separate object, so the value is serialized nested under "meta" as its own "value" field.
     */
    public static class Meta {
        private String value;

        public Meta(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
