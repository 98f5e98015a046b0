/*
 * Sets the instrument item's medium and large drawables from the small and medium WalletDimensions
 * icon sizes.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.amazonpaywallet.utils.WalletDimensions
import yoda.payment.model.Instrument

class AmazonPayItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = WalletDimensions.getSmallIconSize()
        drawableLarge = WalletDimensions.getMediumIconSize()
    }
}
