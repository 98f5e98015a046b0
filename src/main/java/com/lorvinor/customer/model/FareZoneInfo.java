package com.lorvinor.customer.model;

/**
 * The fare zone of a category at the pickup; a flat fare zone charges one fare for the zone.
 */
public class FareZoneInfo {

    public boolean isFlatFareZone;
}
