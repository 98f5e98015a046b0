/*
 * Republishes two color resource ids from this module's R class as static final ints.
 */
package com.lorvinor.olamoneyrest;

public final class OlaMoneyResourceIds {
    public static final int firstId = R.color.app_text;
    public static final int secondId = R.color.app_text_failure;
}
