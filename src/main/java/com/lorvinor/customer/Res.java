package com.lorvinor.customer;

/**
 * Resources of the app's own views.
 */
public final class Res {

    /**
     * The attribute sets (styleables) of the views, read by index in each view.
     */
    public static final class ResourceStyleables {
        public static final int[] BorderButtonLayout = R.styleable.BorderButtonLayout;
        public static final int[] FontTextView = R.styleable.FontTextView;
        public static final int[] ScrollViewOla = R.styleable.ScrollViewOla;

        private ResourceStyleables() {
        }
    }

    private Res() {
    }
}
