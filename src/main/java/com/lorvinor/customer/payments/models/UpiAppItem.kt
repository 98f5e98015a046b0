/*
 * Titles an instrument item with the name and icon bitmap of the UPI app found by its package
 * name. Both stay null when the lookup returns null.
 */
package com.lorvinor.customer.payments.models

import yoda.payment.RazorpayManager
import yoda.payment.model.Instrument

class UpiAppItem(instrumentDetails: Instrument) : InstrumentItem(instrumentDetails) {
    init {
        val app = RazorpayManager.findUpiApp(instrumentDetails.attributes.upiPackageName)
        title = app?.name
        imageBitmap = app?.iconImage
    }
}
