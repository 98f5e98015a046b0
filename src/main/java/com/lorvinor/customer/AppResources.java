package com.lorvinor.customer;

/**
 * Resources of the app's own views.
 */
public final class AppResources {

    /**
     * The attribute sets (styleables) of the views, read by index in each view.
     */
    public static final class ResourceStyleables {
        public static final int[] MeterView = R.styleable.MeterView;

        private ResourceStyleables() {
        }
    }

    private AppResources() {
    }
}
