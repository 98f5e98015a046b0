/*
 * Enumerates fourteen payment action kinds as plain constants, with no fields or methods of their
 * own.
 */
package daltetia.payment;

public enum ActionType {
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
    LINKPAYTMWALLET
}
