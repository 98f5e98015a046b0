/*
 * An instrument item for a saved UPI instrument; it uses the saved-UPI logo for both drawables and
 * sets visual type 1.
 */
package com.lorvinor.customer.upi;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.InstrumentItem;

import yoda.payment.model.Instrument;

public class UpiSavedInstrument extends InstrumentItem {

    public UpiSavedInstrument(Instrument instrument){
        super(instrument);
        drawableLarge = R.drawable.upi_saved_logo;
        drawableMedium = R.drawable.upi_saved_logo;
        setVisualType(1);
    }
}
