package com.lorvinor.customer.map;

/**
 * Told when the user touches the map, when the map comes to rest and when it has loaded.
 */
public interface MapEventListener {

    void onMapInteraction();

    void onMapIdle();

    void onMapLoaded();
}
