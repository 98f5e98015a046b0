package com.lorvinor.customer.booking.callbacks;

import android.content.Intent;

/**
 * Told of the payment panel of a booking (shown, hidden, closed, profile changed) and of the
 * results of the intents it starts.
 */
public interface BookingCallback {

    void onPaymentPanelShown();

    void onPaymentPanelHidden();

    void onPaymentPanelClosed();

    void onPaymentProfileChanged();

    void handleIntentResult(Intent result, boolean isSuccessful);

    void handleIntentResult(Intent data, String requestCode);
}
