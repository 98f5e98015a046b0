package com.syrolin.playsdk.models;

/**
 * A stored analytics event: its row number, its key (what it counts) and the event.
 */
public class AnalyticsRow {

    private int serialNumber;
    private String eventId;
    private AnalyticsEvent event;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }
}
