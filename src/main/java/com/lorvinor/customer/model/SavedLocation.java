/*
 * An immutable value holder, since its fields have no setters.
 */
package com.lorvinor.customer.model;

/**
 * A place the user saved (home, work, a favourite).
 */
public class SavedLocation {

    private String name;
    private String address;
    private double lat;
    private double lng;

    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    public SavedLocation(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
