package com.lorvinor.customer.payments.listeners;

import com.lorvinor.customer.payments.models.InstrumentItem;

public interface PaymentModeCallback {

    void onModeChanged(InstrumentItem item);

    /**
     * This is a no-op by default, so only onModeChanged must be implemented.
     */
    default void onModeSelected(String paymentId, InstrumentItem item) {
    }
}
