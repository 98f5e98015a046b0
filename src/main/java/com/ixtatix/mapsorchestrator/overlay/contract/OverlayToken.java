package com.ixtatix.mapsorchestrator.overlay.contract;

/**
 * Marker interface for tokens passed to an {@link OverlayCallback}.
 */
public interface OverlayToken {
}
