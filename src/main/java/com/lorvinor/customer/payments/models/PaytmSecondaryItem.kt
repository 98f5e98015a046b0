/*
 * Sets the instrument item's drawables one step smaller than PaytmWalletItem does, using the small
 * and medium PaytmWalletIconSizes values. It leaves visualType untouched.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.paytmwallet.utils.PaytmWalletIconSizes
import yoda.payment.model.Instrument

class PaytmSecondaryItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = PaytmWalletIconSizes.getSmallIconSize()
        drawableLarge = PaytmWalletIconSizes.getMediumIconSize()
    }
}
