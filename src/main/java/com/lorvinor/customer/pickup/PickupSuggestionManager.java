package com.lorvinor.customer.pickup;

import com.lorvinor.customer.location.MapCenterProvider;

/**
 * The pickup suggestions of the app, one for all screens.
 */
public class PickupSuggestionManager extends MapCenterProvider {

    private static PickupSuggestionManager sInstance;

    private PickupSuggestionManager() {
    }

    public static synchronized PickupSuggestionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PickupSuggestionManager();
        }
        return sInstance;
    }
}
