/*
 * Declares eight callbacks, each given the InstrumentItem an event concerns. onItemAction and
 * onPaymentAction also receive an action string, onAddInstrument receives an instrument type
 * string, and none returns a value.
 */
package com.lorvinor.customer.payments.listeners;

import com.lorvinor.customer.payments.models.InstrumentItem;

public interface PaymentOptionListener {

    /**
     * These are no-ops by default, so implementers only need the callbacks they act on.
     */
    default void onItemSelected(InstrumentItem item) {
    }

    default void onItemAction(String action, InstrumentItem instrumentItem) {
    }

    default void onItemDeleted(InstrumentItem instrumentItem) {
    }

    default void onAddInstrument(String instrumentType, InstrumentItem instrumentItem) {
    }

    default void onInstrumentSelected(InstrumentItem instrumentItem) {
    }

    default void onPaymentAction(String action, InstrumentItem instrumentItem) {
    }

    default void onSearchInstrument(InstrumentItem instrumentItem) {
    }

    default void onInstrumentConfirmed(InstrumentItem instrumentItem) {
    }
}
