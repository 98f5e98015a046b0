package com.ixtatix.maps;

import com.lorvinor.customer.R;

/**
 * Drawable resource ids used by this module.
 */
public final class DefaultValues {
    public static final int defaultMarker = R.drawable.maps_default_marker;
    public static final int floatingPinIcon = R.drawable.maps_floating_pin_icon;

    private DefaultValues() {
    }
}
