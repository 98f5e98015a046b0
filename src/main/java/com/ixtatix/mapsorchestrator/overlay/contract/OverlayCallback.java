/*
 * Contract for receiving overlay events, each carried by an OverlayToken.
 */
package com.ixtatix.mapsorchestrator.overlay.contract;

public interface OverlayCallback {
    void onEvent(OverlayToken token);

}
