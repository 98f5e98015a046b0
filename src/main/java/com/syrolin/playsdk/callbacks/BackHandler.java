package com.syrolin.playsdk.callbacks;

/**
 * A fragment of the player screen that may take the back press itself; true when it did.
 */
public interface BackHandler {

    boolean handleBack();
}
