/*
 * Payment item for the OM type. One drawable serves both the medium and large icons, and no visual
 * type is set.
 */
package yoda.rearch.payment.modes;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class OmInstrument extends InstrumentItem {
    public OmInstrument(Instrument om) {
        super(om);
        drawableMedium = R.drawable.icr_om;
        drawableLarge = R.drawable.icr_om;
    }
}
