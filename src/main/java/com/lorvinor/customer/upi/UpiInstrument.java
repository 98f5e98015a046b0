/*
 * A setup-list item for a UPI instrument. After the superclass constructor runs, it replaces the
 * large and medium drawables with the UPI logos and sets visual type 1.
 */
package com.lorvinor.customer.upi;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.SetupInstrumentItem;

import yoda.payment.model.Instrument;

public class UpiInstrument extends SetupInstrumentItem {

    public UpiInstrument(Instrument instrument){
        super(instrument);
        drawableLarge = R.drawable.upi_logo;
        drawableMedium = R.drawable.upi_logo_small;
        setVisualType(1);
    }

}
