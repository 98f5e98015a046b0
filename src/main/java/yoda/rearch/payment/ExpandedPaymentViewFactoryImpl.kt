/*
 * Maps a requested payment view type to the view shown when a payment mode is expanded, building
 * it inside the given parent and passing it the shared CTA listener. Types without a case produce
 * no view.
 */
package yoda.rearch.payment

import android.view.ViewGroup
import daltetia.payment.CtaListener
import daltetia.payment.ExtendedBasePaymentView
import daltetia.payment.PaymentViewFactory
import daltetia.payment.PaymentViewType

/**
 * Creates the payment views shown when the user expands a payment mode.
 */
class ExpandedPaymentViewFactoryImpl : PaymentViewFactory {
    override fun createView(
        paymentViewType: PaymentViewType,
        parent: ViewGroup,
        baseOperations: CtaListener
    ): ExtendedBasePaymentView? {
        // SETUP_UPI, SETUP_CARD, DEFAULT and CARD_PAY each get their own view class, while any
        // other type falls through to null, so callers must handle a missing view.
        return when (paymentViewType) {
            PaymentViewType.SETUP_UPI -> UpiInputView(parent, baseOperations)
            PaymentViewType.SETUP_CARD -> AddAndPayPaymentView(parent, baseOperations)
            PaymentViewType.DEFAULT -> DefaultPaymentView(parent, baseOperations)
            PaymentViewType.CARD_PAY -> AddCardPaymentView(parent, baseOperations)
            else -> null
        }
    }
}
