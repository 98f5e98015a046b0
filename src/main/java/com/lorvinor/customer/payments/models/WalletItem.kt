/*
 * Sets the instrument item's medium and large drawables from the medium and large WalletDimensions
 * values, and marks the item as visual type 1.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.amazonpaywallet.utils.WalletDimensions
import yoda.payment.model.Instrument

class WalletItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = WalletDimensions.getMediumIconSize()
        drawableLarge = WalletDimensions.getLargeIconSize()
        visualType = 1
    }
}
