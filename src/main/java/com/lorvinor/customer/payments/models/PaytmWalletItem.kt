/*
 * Sets the instrument item's medium and large drawables from the medium and large
 * PaytmWalletIconSizes values, and marks the item as visual type 1.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.paytmwallet.utils.PaytmWalletIconSizes
import yoda.payment.model.Instrument

class PaytmWalletItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = PaytmWalletIconSizes.getMediumIconSize()
        drawableLarge = PaytmWalletIconSizes.getLargeIconSize()
        visualType = 1
    }
}
