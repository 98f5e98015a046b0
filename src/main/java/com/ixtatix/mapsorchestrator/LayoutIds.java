/*
 * Holds the module's layout resource ids as named constants, read from the app's R class.
 */
package com.ixtatix.mapsorchestrator;

import com.lorvinor.customer.R;

/**
 * Layout resource ids used by this module.
 */
public final class LayoutIds {
    public static final int buttonFrame = R.layout.orch_button_frame;
    public static final int image = R.layout.orch_image;
    public static final int lottieMarker = R.layout.orch_lottie_marker;
    public static final int markerLayout = R.layout.orch_marker;
    public static final int threeButtons = R.layout.orch_three_buttons;

    /**
     * The constructor is private, so no instance can be made outside the class.
     */
    private LayoutIds() {
    }
}
