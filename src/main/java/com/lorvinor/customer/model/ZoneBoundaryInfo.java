package com.lorvinor.customer.model;

/**
 * The zone the pickup lies in, as the cab info answer gives it; -1 for none.
 */
public class ZoneBoundaryInfo {

    private int zoneId = -1;

    public int getZoneId() {
        return zoneId;
    }
}
