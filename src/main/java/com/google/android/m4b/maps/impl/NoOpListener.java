package com.google.android.m4b.maps.impl;

import com.google.android.m4b.maps.renderer.MapEventListener;

/**
 * Event listener that does nothing.
 */
final class NoOpListener implements MapEventListener {
}
