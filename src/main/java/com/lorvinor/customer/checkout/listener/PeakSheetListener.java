package com.lorvinor.customer.checkout.listener;

/** Told what the user does on the peak pricing sheet of the booking panel. */
public interface PeakSheetListener {

    /** "Not now": the user leaves the peak fare. */
    void onPeakSheetDismissed();

    /** The user asks for the total (peak) fare. */
    void onPeakSheetConfirm();

    /** The user accepts the peak fare shown. */
    void onHigherFareAccepted(String fare);
}
