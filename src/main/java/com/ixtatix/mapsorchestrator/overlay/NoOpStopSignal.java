/*
 * Provides an empty OverlayToken that is passed to a callback's onEvent to make it stop its
 * animations.
 */
package com.ixtatix.mapsorchestrator.overlay;

import com.ixtatix.mapsorchestrator.overlay.contract.OverlayToken;

public final class NoOpStopSignal implements OverlayToken {

}
