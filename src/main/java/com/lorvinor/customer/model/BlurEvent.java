package com.lorvinor.customer.model;

/**
 * Posted on the event bus to dim (blur) the screen behind a sheet, or to clear it.
 */
public class BlurEvent {

    private final boolean blurRequired;

    public BlurEvent(boolean blurRequired) {
        this.blurRequired = blurRequired;
    }

    public boolean isBlurRequired() {
        return blurRequired;
    }
}
