/*
 * Cash payment item. One cash drawable serves both icon sizes, and the visual type is left as the
 * base class sets it.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class CashInstrument extends InstrumentItem {
    public CashInstrument(Instrument instrument) {
        super(instrument);
        drawableLarge = R.drawable.icr_cash;
        drawableMedium = R.drawable.icr_cash;
    }
}
