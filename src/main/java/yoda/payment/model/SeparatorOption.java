package yoda.payment.model;

import com.lorvinor.customer.payments.models.InstrumentItem;

/**
 * A separator row between groups of a payment options list: an item with no instrument, which
 * the options adapter draws as its group separator.
 */
public class SeparatorOption extends InstrumentItem {

    public SeparatorOption(Instrument instrument) {
        super(instrument);
    }
}
