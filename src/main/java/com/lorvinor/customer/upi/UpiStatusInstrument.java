/*
 * An instrument item for a UPI instrument whose drawables are chosen from its attributes.status
 * value.
 */
package com.lorvinor.customer.upi;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class UpiStatusInstrument extends InstrumentItem {

    public UpiStatusInstrument(Instrument instrument) {
        super(instrument);
        // Calling equalsIgnoreCase on the literal avoids a NullPointerException, so a null status,
        // like any status other than authpending in any letter case, takes the else branch.
        if ("authpending".equalsIgnoreCase(instrument.attributes.status)) {
            drawableLarge = R.drawable.upi_failure_status;
            drawableMedium = R.drawable.upi_failure_status_small;
        } else {
            drawableLarge = 2131232486;
            drawableMedium = R.drawable.upi_saved_logo;
        }

    }
}
