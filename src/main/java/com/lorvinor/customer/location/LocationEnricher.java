package com.lorvinor.customer.location;

import com.lorvinor.customer.model.LocationData;

/**
 * Fills in a location with what is known of it.
 */
public class LocationEnricher {

    private final LocationResolver resolver;

    public LocationEnricher(LocationResolver resolver) {
        this.resolver = resolver;
    }

    /** The location with the address of a saved place at it, when there is one. */
    public LocationData enrich(LocationData location) {
        return resolver != null ? resolver.resolve(location) : location;
    }
}
