/*
 * Action item for adding a card. One card drawable serves both icon sizes, and it uses visual type
 * 1.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class AddCardInstrument extends InstrumentItem {
    public AddCardInstrument(Instrument instrument) {
        super(instrument);
        drawableLarge = R.drawable.icr_card;
        drawableMedium = R.drawable.icr_card;
        setVisualType(1);
    }
}
