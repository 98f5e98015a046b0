package com.lorvinor.customer.events;

/**
 * Posted on the event bus when the ride estimate screen closes, with the fare it showed (empty when
 * none was shown).
 */
public class FareEstimateClosedEvent {

    private final String fare;

    public FareEstimateClosedEvent(String fare) {
        this.fare = fare;
    }

    public String getFare() {
        return fare;
    }
}
