package com.lorvinor.customer.ui;

/**
 * Told of the estimates of the confirmation panel: asked to refresh them, refreshed, and the fare
 * expiry sheet that came with them.
 */
public interface EtaListener {

    void refreshEstimates();

    void onEstimatesRefresh();

    void onEstimateClicked();

    void onCreditUpsellDismissed();

    <T> void onFareExpirySheetReceived(T response);
}
