/*
 * Extends the payment listener with one result callback that reports a source, an instrument id
 * and a status.
 */
package yoda.rearch.payment;

public interface ExtendedPaymentListener extends PaymentListener {
    void onPaymentResult(String source, String instrumentId, String status);
}
