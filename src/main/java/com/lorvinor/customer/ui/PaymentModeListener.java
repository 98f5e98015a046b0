package com.lorvinor.customer.ui;

import com.lorvinor.customer.payments.models.InstrumentItem;

/**
 * Told the payment mode the user picked.
 */
public interface PaymentModeListener {

    void onPaymentModeSelected(InstrumentItem instrument);
}
