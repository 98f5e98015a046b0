package com.lorvinor.customer.model;

/**
 * Posted to dim (blur) the booking screen behind a sheet, or to take the dim away.
 */
public class BackgroundDimEvent {

    private final boolean blurRequired;

    public BackgroundDimEvent(boolean blurRequired) {
        this.blurRequired = blurRequired;
    }

    public boolean isBlurRequired() {
        return blurRequired;
    }
}
