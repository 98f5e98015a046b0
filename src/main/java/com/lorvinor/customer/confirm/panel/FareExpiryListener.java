package com.lorvinor.customer.confirm.panel;

/**
 * Told when the fare shown on the confirmation panel expires.
 */
public interface FareExpiryListener {

    void onFareExpired(Object fareExpiry);
}
