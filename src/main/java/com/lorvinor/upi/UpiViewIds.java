/*
 * Copies the UPI screens' view ids from R.id into named constants for findViewById and similar
 * lookups.
 */
package com.lorvinor.upi;

/**
 * View ids of the UPI screens. The fields name the app resources of the same name.
 */
public final class UpiViewIds {

    /**
     * Private: the class holds constants only.
     */
    private UpiViewIds() {
    }

    public static final int delete_button = R.id.delete_button;
    public static final int dialogHeader = R.id.dialogHeader;
    public static final int dialogImage = R.id.dialogImage;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int leftButton = R.id.leftButton;
    public static final int messageView = R.id.messageView;
    /**
     * This message_text reads this package's R, so it need not equal the field of the same name in
     * the qrcode_reader package's IdRes.
     */
    public static final int message_text = R.id.message_text;
    public static final int primaryButton = R.id.primaryButton;
    public static final int rightButton = R.id.rightButton;
    public static final int toolbar = R.id.toolbar;
    public static final int verifyButton = R.id.verifyButton;
    public static final int vpaInput = R.id.vpaInput;
    public static final int vpa_text = R.id.vpa_text;
}
