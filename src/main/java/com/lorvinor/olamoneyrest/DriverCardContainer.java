package com.lorvinor.olamoneyrest;

/**
 * Tab titles of the send-and-pay pager. The fields name the app resources of the same name.
 */
public final class DriverCardContainer {

    private DriverCardContainer() {
    }

    public static final int paymentCodeTabTitle = R.string.paymentCodeTabTitle;
    public static final int qrCodeTabTitle = R.string.qrCodeTabTitle;
    public static final int transferTabTitle = R.string.transferTabTitle;
}
