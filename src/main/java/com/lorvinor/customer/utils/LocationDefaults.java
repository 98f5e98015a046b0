package com.lorvinor.customer.utils;

/**
 * The default location the map shows before a fix: (0, 0).
 */
public final class LocationDefaults {

    /** Latitude and longitude of the default location, times 100 and rounded. */
    public static final long ROUNDED_LATITUDE = 0L;
    public static final long ROUNDED_LONGITUDE = 0L;

    private LocationDefaults() {
    }
}
