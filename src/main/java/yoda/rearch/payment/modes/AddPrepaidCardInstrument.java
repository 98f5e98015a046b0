/*
 * Action item for adding a prepaid card. Unlike AddCardInstrument, it has separate large and
 * medium setup drawables, and it uses visual type 1.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class AddPrepaidCardInstrument extends InstrumentItem {
    public AddPrepaidCardInstrument(Instrument instrument) {
        super(instrument);
        drawableLarge = R.drawable.ic_prepaid_card_setup;
        drawableMedium = R.drawable.ic_prepaid_card_setup_medium;
        setVisualType(1);
    }
}
