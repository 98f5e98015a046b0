/*
 * Holds view id resources as named constants, read from the app's R class, so other code refers to
 * them in one place.
 */
package com.ixtatix.mapsorchestrator;

import com.lorvinor.customer.R;

/**
 * Id resource ids used by this module.
 */
public final class ViewIds {
    public static final int endButton = R.id.end_button;
    public static final int frameContainer = R.id.frame_container;
    public static final int imageView = R.id.image_view;
    public static final int lottieView = R.id.lottie_view;
    public static final int middleButton = R.id.middle_button;
    public static final int primaryButton = R.id.primary_button;
    public static final int startButton = R.id.start_button;

    /**
     * The constructor is private, so the class only holds constants.
     */
    private ViewIds() {
    }
}
