/*
 * Creates one SavedLocationStore on the first getInstance call and returns it on every call;
 * synchronization keeps concurrent first calls from creating two.
 */
package com.lorvinor.customer.pickup;

import android.content.Context;

import com.lorvinor.customer.location.LocationResolver;

/**
 * The user's saved places, one store for the app.
 */
public class SavedLocationStore extends LocationResolver {

    private static SavedLocationStore sInstance;

    private SavedLocationStore() {
    }

    public static synchronized SavedLocationStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SavedLocationStore();
        }
        return sInstance;
    }
}
