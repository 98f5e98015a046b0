package com.lorvinor.olamoneyrest;

/**
 * String resources of the wallet. The fields name the app resources of the same name.
 */
public final class StringResourceIds {

    private StringResourceIds() {
    }

    public static final int stringResId = R.string.stringResId;
}
