package com.lorvinor.customer.paymentcore.callbacks;

import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;

/**
 * Told what the user does on a payment options sheet or panel: an instrument tapped, an
 * instrument chosen, an action on an instrument (add, set up, import...), the profile switched,
 * or an instrument's details asked for. Each host acts on the calls it needs.
 */
public interface PaymentSelectionListener {

    default void onInstrumentClicked(InstrumentItem instrument) {
    }

    default void onInstrumentChanged(InstrumentItem instrument) {
    }

    default void onInstrumentAction(String action, InstrumentItem instrument) {
    }

    default void onProfileChanged(ProfileItem profile) {
    }

    default void onShowInstrument(InstrumentItem instrument) {
    }
}
