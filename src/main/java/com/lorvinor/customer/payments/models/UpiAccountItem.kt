/*
 * Builds the display fields of a UPI account payment option from its instrument attributes. When
 * the instrument has no id, the item shows the cash placeholder and the attributes' texts.
 * Otherwise it asks RazorpayManager whether a matching account is already linked, then copies
 * either a reduced set or the full set of texts. isInstrumentLinked is set only in the linked
 * case. updateSetupBlock can later overwrite the image, title, subtitle and text colour from setup
 * data.
 */
package com.lorvinor.customer.payments.models

import com.lorvinor.customer.R
import com.lorvinor.customer.ui.TurboPaymentBridge
import yoda.payment.RazorpayManager
import yoda.payment.model.Instrument
import yoda.payment.model.InstrumentTypeSetup
import yoda.payment.model.OlaUpiAccount

class UpiAccountItem(instrument: Instrument) : InstrumentItem(instrument) {

    /**
     * Only the constructor sets this, and only when RazorpayManager returns a non-null match for
     * the account.
     */
    var isInstrumentLinked = false
        private set

    init {
        // A null, empty or blank id takes this branch, which skips the linked-account lookup
        // entirely.
        if (instrument.instrumentId.isNullOrBlank()) {
            drawableMedium = R.drawable.placeholder_cash
            drawableLarge = R.drawable.placeholder_cash

            val attributes = instrument.attributes
            this.title = attributes.title
            this.subTitle = attributes.subTitle
            this.textColor = attributes.textColor
            this.newTitle = attributes.newTitle
            this.newSubTitle = attributes.newSubTitle
        } else {
            /**
             * Verifying whether found account instrument is already linked
             */
            val instrument1 = instrument.attributes
            // The account number is the last space-separated word of the subtitle: a subtitle of
            // "A B C" gives "C". A null subtitle gives null.
            val olaUpiAccount = OlaUpiAccount(
                    instrument1.title,
                    instrument1.subTitle?.split(" ")?.last(),
                    instrument.attributes.bankIfsc,
                    "")

            val hasAccountBeenLinked = RazorpayManager.matchLinkedAccount(olaUpiAccount)
            // When the account is not linked, only the title and text colour are copied. The
            // subtitle, image URL and new texts keep the base class values.
            if (hasAccountBeenLinked == null) {
                TurboPaymentBridge.log("UPI account ins found - but not linked")
                this.title = instrument1.title
                this.textColor = instrument1.textColor

            } else {
                TurboPaymentBridge.log("UPI account has been linked")
                this.title = instrument1.title
                this.subTitle = instrument1.subTitle
                this.imageUrl = instrument1.iconUrl
                this.textColor = instrument1.textColor
                this.newTitle = instrument1.newTitle
                this.newSubTitle = instrument1.newSubTitle
                isInstrumentLinked = true
            }
        }
        // Every branch ends with visual type 8.
        visualType = 8
    }

    /**
     * A null setup leaves the item unchanged. Otherwise, the four fields set here replace whatever
     * the constructor chose.
     */
    fun updateSetupBlock(instrumentTypeSetup: InstrumentTypeSetup?) {
        instrumentTypeSetup?.apply {
            this@UpiAccountItem.imageUrl = setupIconUrl
            this@UpiAccountItem.title = setupText
            this@UpiAccountItem.subTitle = subText
            this@UpiAccountItem.textColor = subTextColor
        }
    }
}
