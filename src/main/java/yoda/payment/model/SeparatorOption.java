package yoda.payment.model;

import com.lorvinor.customer.payments.models.InstrumentItem;

/**
 * A divider row in an instrument list, between the instruments and the add-money entry: a heading
 * row without a title.
 */
public class SeparatorOption extends InstrumentItem {
    public SeparatorOption(Instrument instrument) {
        super(instrument);
        setVisualType(TYPE_HEADING);
    }
}
