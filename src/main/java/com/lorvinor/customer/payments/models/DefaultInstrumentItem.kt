/*
 * Gives an instrument item the cash placeholder drawable at both medium and large sizes, and sets
 * its visual type to 1.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.customer.R
import yoda.payment.model.Instrument

class DefaultInstrumentItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails) {

    init {
        drawableMedium = R.drawable.placeholder_cash
        drawableLarge = R.drawable.placeholder_cash
        visualType = 1
    }
}
