package yoda.rearch.payment;

import com.lorvinor.customer.payments.models.InstrumentItem;

interface PaymentResultListener2 {
  /**
   * Receives the InstrumentItem that a payment result refers to.
   */
  void onPaymentResult(InstrumentItem instrument);
}
