/*
 * Sets the instrument item's drawables one step smaller than PhonePeWalletItem does, using the
 * small and medium PhonePeWalletSizes values. It leaves visualType untouched.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes
import yoda.payment.model.Instrument

class PhonePeSecondaryItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails){
    init {
        drawableMedium = PhonePeWalletSizes.getSmallSize()
        drawableLarge = PhonePeWalletSizes.getMediumSize()
    }
}
