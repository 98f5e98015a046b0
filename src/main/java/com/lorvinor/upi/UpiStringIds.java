/*
 * Copies the UPI screens' string resource ids from R.string into named constants. Each value is an
 * int id, not the text, so callers still resolve it through a Context or Resources, for example
 * with getString. Renaming or removing one of these resources breaks the matching line here at
 * compile time.
 */
package com.lorvinor.upi;

/**
 * String resources of the UPI screens. The fields name the app resources of the same name.
 */
public final class UpiStringIds {

    /**
     * No instances: the class only carries static ids.
     */
    private UpiStringIds() {
    }

    /**
     * Names follow the resources exactly, whether underscored or camelCase, so bank_icon_name and
     * cancelLabel each read the R.string entry of the very same name.
     */
    public static final int bank_icon_name = R.string.bank_icon_name;
    public static final int cancelLabel = R.string.cancelLabel;
    public static final int default_error = R.string.default_error;
    public static final int genericErrorMessage = R.string.genericErrorMessage;
    public static final int invalidVpaMessage = R.string.invalidVpaMessage;
    public static final int leftButtonDefault = R.string.leftButtonDefault;
    public static final int preAuthFailedMessage = R.string.preAuthFailedMessage;
    public static final int preAuthFailedTitle = R.string.preAuthFailedTitle;
    public static final int preAuthSuccessMessage = R.string.preAuthSuccessMessage;
    public static final int primaryButtonDefault = R.string.primaryButtonDefault;
    public static final int reAuthMessage = R.string.reAuthMessage;
    public static final int reAuthTitle = R.string.reAuthTitle;
    public static final int removeFailedMessage = R.string.removeFailedMessage;
    public static final int removeFailedTitle = R.string.removeFailedTitle;
    public static final int removeLabel = R.string.removeLabel;
    public static final int removeSuccessMessage = R.string.removeSuccessMessage;
    public static final int retryLabel = R.string.retryLabel;
    public static final int rightButtonDefault = R.string.rightButtonDefault;
    public static final int successTitle = R.string.successTitle;
    public static final int toolbarTitle = R.string.toolbarTitle;
    public static final int verifyPendingMessage = R.string.verifyPendingMessage;
}
