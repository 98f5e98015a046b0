package com.lorvinor.customer.map;

/**
 * Told when the map can be used (onMapReady), when it has loaded (onMapLoaded) and when its screen
 * comes back to the front with the map (onScreenResumed). Screens implement the calls they need.
 */
public interface MapReadyListener {

    default void onMapReady() {
    }

    default void onMapLoaded() {
    }

    default void onScreenResumed() {
    }
}
