package com.lorvinor.customer.model;

/**
 * The zone of a zone update: its id, title and header message.
 */
public class ZoneDetails {

    private int zoneId = -1;
    private String zoneTitle;
    private String zoneHeaderMsg;

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneTitle() {
        return zoneTitle;
    }

    public String getZoneHeaderMsg() {
        return zoneHeaderMsg;
    }
}
