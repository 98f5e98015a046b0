/*
 * Re-exports six layout resource ids from the imported R class as constants: a floating pin, two
 * info-window variants, a custom map view, a credit bottom sheet and a navigation marker.
 */
package com.ixtatix.maps;

import com.lorvinor.customer.R;

/**
 * Layout resource ids used by this module.
 */
public final class LayoutIds {
    public static final int floatingPin = R.layout.maps_floating_pin;
    public static final int infoWindow = R.layout.maps_info_window;
    public static final int infoWindowBottomAnchor = R.layout.maps_info_window_bottom_anchor;
    public static final int olaCustomMapView = R.layout.maps_ola_custom_map_view;
    public static final int olaMapsCreditBottomSheet = R.layout.maps_ola_maps_credit_bottom_sheet;
    public static final int navigationMarker = R.layout.maps_navigation_marker;

    private LayoutIds() {
    }
}
