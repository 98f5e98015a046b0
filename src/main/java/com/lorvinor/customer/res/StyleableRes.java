package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's styleable attribute arrays and their indexes under the names the "one" UI reads them by, each taken from R.styleable.
 */
public final class StyleableRes {

    private StyleableRes() {
    }

    public static final int[] LoaderButton = R.styleable.LoaderButton;

    public static final int LoaderButton_buttonText = R.styleable.LoaderButton_buttonText;

    public static final int LoaderButton_loaderColor = R.styleable.LoaderButton_loaderColor;
}
