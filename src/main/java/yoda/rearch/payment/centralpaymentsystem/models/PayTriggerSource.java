/*
 * Public enum naming four sources that can trigger a payment.
 */
package yoda.rearch.payment.centralpaymentsystem.models;

public enum PayTriggerSource {
    PASS_PURCHASE,
    PAYMENT_OUTSTANDING,
    FEEDBACK_TIPPING,
    TRACK_RIDE
}
