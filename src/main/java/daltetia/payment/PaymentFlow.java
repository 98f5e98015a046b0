/*
 * Payment flows that choose CTA labels and tag the bundle that is submitted.
 */
package daltetia.payment;

public enum PaymentFlow {
    CHANGE,
    CHANGE_AND_PAY,
    ADD_AND_PAY,
    NONE,
    ADD_MONEY,
    CLEAR_CREDIT_DUES,
    SETUP_OLA_CREDIT,
    PAY_NOW,
    PAY_NOW_V2,
    OPEN_PAYMENTS,
    OPEN_PAYMENTS_FROM_CTA,
    LINKPHONEPEWALLET,
    LINKAMAZONPAYWALLET,
    LINKPAYTMWALLET,
    SELECT_UPI_INTENT_ACTION,
    SETUP_UPI_ACCOUNT_ACTION
}
