/*
 * Re-exports eight view id resources from the imported R class: the bubble layout, floating pin
 * image, info-window snippet and sub-snippet, map view, marker flag image, container and message
 * view.
 */
package com.ixtatix.maps;

import com.lorvinor.customer.R;

/**
 * Id resource ids used by this module.
 */
public final class ViewIds {
    public static final int bubbleLayout = R.id.bubble_layout;
    public static final int floatingPinImage = R.id.floating_pin_image;
    public static final int infoWindowSnippet = R.id.info_window_snippet;
    public static final int infoWindowSubSnippet = R.id.info_window_sub_snippet;
    public static final int mapView = R.id.map_view;
    public static final int markerFlagImage = R.id.marker_flag_image;
    public static final int container = R.id.container;
    public static final int messageView = R.id.message_view;

    private ViewIds() {
    }
}
