package com.lorvinor.customer.location;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts names on locations: a location near a place the user saved gets its name and address.
 */
public class LocationResolver {

    /** Told once the saved places are read. */
    public interface OnLocationResolvedListener {
        void onResolved();
    }

    /** A saved place this close (metres) to a location stands for it. */
    private static final float NEARBY_METRES = 50f;

    protected final List<SavedLocation> savedLocations = new ArrayList<>();
    private int maxFavouriteCount = Integer.MAX_VALUE;
    private OnLocationResolvedListener listener;

    public void setMaxFavouriteCount(int maxFavouriteCount) {
        this.maxFavouriteCount = maxFavouriteCount;
    }

    public void setSavedLocations(List<SavedLocation> locations) {
        savedLocations.clear();
        if (locations != null) {
            for (SavedLocation location : locations) {
                if (savedLocations.size() >= maxFavouriteCount) {
                    break;
                }
                savedLocations.add(location);
            }
        }
    }

    /** Reads the saved places and tells the listener. */
    public void start(OnLocationResolvedListener listener) {
        this.listener = listener;
        listener.onResolved();
    }

    public void stop() {
        listener = null;
    }

    /** The saved place near the point, or null. */
    public SavedLocation findNearby(LatLng point) {
        if (point == null) {
            return null;
        }
        float[] distance = new float[1];
        for (SavedLocation location : savedLocations) {
            Location.distanceBetween(point.latitude, point.longitude, location.getLat(), location.getLng(), distance);
            if (distance[0] <= NEARBY_METRES) {
                return location;
            }
        }
        return null;
    }

    /** The location with the name and address of the saved place near it, when there is one. */
    public LocationData resolve(LocationData location) {
        if (location == null) {
            return null;
        }
        SavedLocation saved = findNearby(location.getLatLng());
        if (saved == null) {
            return location;
        }
        return new LocationData(saved.getAddress(), location.getLatLng(), saved.getName(), true);
    }

    public LocationData resolveLocation(LocationData location) {
        return resolve(location);
    }
}
