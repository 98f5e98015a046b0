package com.lorvinor.customer.fare.listeners;

/**
 * Told the fare the estimate panel now shows, whenever a known fare is shown.
 */
public interface FareUpdateListener {

    void onFareUpdated(double fare);
}
