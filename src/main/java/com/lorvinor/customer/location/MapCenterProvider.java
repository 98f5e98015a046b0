package com.lorvinor.customer.location;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the map centres: the last location, the pickups the user used before and the pickups suggested near the location, which expire with time and distance.
 */
public class MapCenterProvider {

    private final List<LatLng> knownPickups = new ArrayList<>();
    private final List<LatLng> suggestedPickups = new ArrayList<>();
    private LatLng lastLocation;
    private LatLng center;
    private boolean centeringEnabled = true;
    private boolean running;
    private double expiryDistance = Double.MAX_VALUE;
    private int expiryTime = Integer.MAX_VALUE;
    private long suggestionsTime;

    public void initialize() {
        knownPickups.clear();
        suggestedPickups.clear();
        lastLocation = null;
        center = null;
    }

    public void start() {
        running = true;
    }

    public void stopUpdates() {
        running = false;
    }

    public void refresh() {
        if (isExpired()) {
            suggestedPickups.clear();
        }
    }

    public void reset() {
        center = null;
    }

    public void setCenteringEnabled(boolean centeringEnabled) {
        this.centeringEnabled = centeringEnabled;
    }

    /** Suggestions farther than this (metres) from the location are dropped. */
    public void setExpiryDistance(double expiryDistance) {
        this.expiryDistance = expiryDistance;
    }

    /** Suggestions older than this (seconds) are dropped. */
    public void setExpiryTime(int expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setLastLocation(LatLng lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setSuggestedPickups(List<LatLng> pickups) {
        suggestedPickups.clear();
        if (pickups != null) {
            suggestedPickups.addAll(pickups);
        }
        suggestionsTime = System.currentTimeMillis();
    }

    /** The last location seen, or the fallback when there is none. */
    public LatLng getLastLocation(LatLng fallback) {
        return lastLocation != null ? lastLocation : fallback;
    }

    public boolean hasSuggestions() {
        return !suggestedPickups.isEmpty() && !isExpired();
    }

    /** The suggested pickup nearest the point (the last location for null), or null. */
    public LatLng getSuggestedPickup(LatLng near) {
        LatLng from = near != null ? near : lastLocation;
        LatLng best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LatLng pickup : suggestedPickups) {
            double d = from != null ? distance(from, pickup) : 0;
            if (d <= expiryDistance && d < bestDistance) {
                best = pickup;
                bestDistance = d;
            }
        }
        return best;
    }

    public boolean isSuggestedPickup(Location location) {
        return location != null && suggestedPickups.contains(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public void addKnownPickup(LatLng pickup) {
        if (pickup != null && !knownPickups.contains(pickup)) {
            knownPickups.add(pickup);
        }
    }

    public boolean isKnownPickup(LatLng pickup) {
        return knownPickups.contains(pickup);
    }

    /** The known pickup at the point, or null. */
    public LatLng findPickupPoint(LatLng point) {
        return knownPickups.contains(point) ? point : null;
    }

    /** The point moved onto a known pickup when it is one, else the point. */
    public LatLng adjust(LatLng point) {
        LatLng pickup = findPickupPoint(point);
        center = pickup != null ? pickup : point;
        return center;
    }

    /** The map is centred on the point (the last centre for null). */
    public boolean isCentered(LatLng point) {
        return center != null && (point == null || center.equals(point));
    }

    /** Centring is off, so the map keeps the point (the last centre for null). */
    public boolean isCenterLocked(LatLng point) {
        return !centeringEnabled && isCentered(point);
    }

    private boolean isExpired() {
        return System.currentTimeMillis() - suggestionsTime > expiryTime * 1000L;
    }

    private static double distance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }
}
