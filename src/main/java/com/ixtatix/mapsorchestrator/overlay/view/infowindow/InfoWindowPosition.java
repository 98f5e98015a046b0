/*
 * Four corner values, pairing top or bottom with left or right.
 */
package com.ixtatix.mapsorchestrator.overlay.view.infowindow;

public enum InfoWindowPosition {
	TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT
}
