/*
 * Wraps an instrument with the given image URL and visual type 7.
 */
package com.lorvinor.customer.payments.models

import yoda.payment.model.Instrument

class ImageUrlItem(details: Instrument, url:  String) : InstrumentItem(details) {
    init {
        imageUrl = url
        visualType = 7
    }
}
