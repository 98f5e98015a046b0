package com.lorvinor.customer.model

import yoda.payment.model.InstrumentAttributes

/**
 * The screen of a ride being booked, as the turbo account preload sees it: it takes the linked UPI
 * instrument that the preload found.
 */
interface RideSession {
    fun setUpiInstrumentData(attributes: InstrumentAttributes)
}
