/*
 * Sets the instrument item's medium and large drawables from the medium and large
 * PhonePeWalletSizes values, and marks the item as visual type 1.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes
import yoda.payment.model.Instrument

class PhonePeWalletItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = PhonePeWalletSizes.getMediumSize()
        drawableLarge = PhonePeWalletSizes.getLargeSize()
        visualType = 1
    }
}
