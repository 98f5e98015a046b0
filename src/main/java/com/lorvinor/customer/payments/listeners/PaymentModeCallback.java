package com.lorvinor.customer.payments.listeners;

import com.lorvinor.customer.payments.models.InstrumentItem;

public interface PaymentModeCallback {

    /**
     * These are no-ops by default, so implementers only need the callbacks they act on.
     */
    default void onModeChanged(InstrumentItem item) {
    }

    default void onModeSelected(String paymentId, InstrumentItem item) {
    }

    default void onActionSelected(String action, InstrumentItem item) {
    }

    default void onInstrumentSelected(InstrumentItem item) {
    }
}
