/*
 * Implements PaymentsViewModel.PaymentCallback and holds a PendingPaymentFragment in a public
 * final field; this class defines no methods of its own.
 */
package yoda.rearch.payment;

import yoda.rearch.payment.vm.PaymentsViewModel;

public final class PendingPaymentListener implements PaymentsViewModel.PaymentCallback {
    public final PendingPaymentFragment fragment;

    public PendingPaymentListener(PendingPaymentFragment _fragment) {
        fragment = _fragment;
    }
}
