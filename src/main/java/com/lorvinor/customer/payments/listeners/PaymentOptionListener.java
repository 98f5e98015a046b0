package com.lorvinor.customer.payments.listeners;

import com.lorvinor.customer.payments.models.InstrumentItem;

public interface PaymentOptionListener {

    /**
     * This is a no-op by default, so implementers only need the action and delete callbacks.
     */
    default void onItemSelected(InstrumentItem item) {
    }

    void onItemAction(String action, InstrumentItem instrumentItem);

    void onItemDeleted(InstrumentItem instrumentItem);
}
