/*
 * Declares a fixed set of five public payment flow constants.
 */
package yoda.rearch.payment.centralpaymentsystem;

public enum ConcreteFlow {
    OM_IN_APP_PAY,
    OM_INITIATE_PAYMENT,
    OM_INITIATE_PURCHASE,
    CARD_INITIATE_PURCHASE,
    CARD_INITIATE_PAYMENT
}
