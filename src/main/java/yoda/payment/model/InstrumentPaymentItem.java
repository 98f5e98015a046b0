/*
 * Wraps one Instrument as a list item by handing it straight to the parent constructor.
 */
package yoda.payment.model;

import com.lorvinor.customer.payments.models.InstrumentItem;

public class InstrumentPaymentItem extends InstrumentItem {
    public InstrumentPaymentItem(Instrument instrument) {
        super(instrument);
    }
}
