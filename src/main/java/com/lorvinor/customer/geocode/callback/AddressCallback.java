package com.lorvinor.customer.geocode.callback;

import com.lorvinor.customer.search.AddressResolver;

/**
 * Told the address found for a point: the request's key and the location data (the point with
 * its address). The reverse geocoding's result listener (AddressResolver) under the name the edit
 * pickup screen uses.
 */
public interface AddressCallback extends AddressResolver.LocationResultListener {
}
