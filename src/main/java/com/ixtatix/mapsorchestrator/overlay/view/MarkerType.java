/*
 * Icon kind that decides which list and draw layer a marker uses.
 */
package com.ixtatix.mapsorchestrator.overlay.view;

public enum MarkerType {
    CAB, PIN
}
