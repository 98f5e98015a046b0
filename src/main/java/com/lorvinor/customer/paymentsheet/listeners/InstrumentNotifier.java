package com.lorvinor.customer.paymentsheet.listeners;

import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.PaymentModeListener;

/**
 * Tells the payment mode listener which instrument the user picked on the options sheet.
 */
public final class InstrumentNotifier {

    private InstrumentNotifier() {
    }

    public static void notifySelected(PaymentModeListener listener, InstrumentItem item) {
        if (listener != null) {
            listener.onPaymentModeSelected(item);
        }
    }
}
