/*
 * Builds an ExtendedBasePaymentView of the given type inside parent; the result may be null.
 */
package daltetia.payment

import android.view.ViewGroup

interface PaymentViewFactory {
    fun createView(paymentViewType: PaymentViewType, parent: ViewGroup, baseOperations: CtaListener): ExtendedBasePaymentView?
}
