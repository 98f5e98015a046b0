/*
 * Re-exports four colour resource ids from the imported R class as constants, for default and
 * highlight backgrounds and text; the private constructor blocks instances.
 */
package com.ixtatix.maps;

import com.lorvinor.customer.R;

/**
 * Color resource ids used by this module.
 */
public final class ColorResources {
    public static final int defaultBackground = R.color.maps_default_background;
    public static final int defaultText = R.color.maps_default_text;
    public static final int highlightBackground = R.color.maps_highlight_background;
    public static final int highlightText = R.color.maps_highlight_text;

    private ColorResources() {
    }
}
