package com.lorvinor.customer.paymentsheet.callbacks;

import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.payments.models.InstrumentItem;

/**
 * Turns the payment sheet's raw events into the listener's selection calls.
 */
public final class PaymentEventListenerHelper {

    private PaymentEventListenerHelper() {
    }

    /** A tapped instrument is the one chosen: the listener is told of the change. */
    public static void onInstrumentSelected(PaymentSelectionListener listener, InstrumentItem instrument) {
        if (listener != null && instrument != null) {
            listener.onInstrumentChanged(instrument);
        }
    }
}
