/*
 * Instrument list item for offer payments; its constructor passes null to the parent, sets visual
 * type 6 and reports the type tag OFFERPAYMENT.
 */
package yoda.payment.model

import com.lorvinor.customer.payments.models.InstrumentItem

class OfferPaymentMode : InstrumentItem(null) {

    init {
        setVisualType(6)
    }

    override fun getType() = "OFFERPAYMENT"
}
