/*
 * Declares the callback that receives the InstrumentItem produced as a payment result.
 */
package yoda.rearch.payment;

import com.lorvinor.customer.payments.models.InstrumentItem;

interface PaymentResultListener {
  void onPaymentResult(InstrumentItem instrument);
}
