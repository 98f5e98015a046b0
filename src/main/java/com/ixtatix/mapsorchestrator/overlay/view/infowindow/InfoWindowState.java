package com.ixtatix.mapsorchestrator.overlay.view.infowindow;

/**
 * Enum used to set flag to displays Info-Window
 */
public enum InfoWindowState{
        TOP_LEFT,
        BOTTOM_LEFT,
        TOP_RIGHT,
        BOTTOM_RIGHT
    }
