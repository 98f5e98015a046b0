/*
 * Same five modes as the amazonpaywallet Mode enum, in the same order.
 */
package com.lorvinor.paymentsreact.paytmwallet.intent;

public enum Mode {
    LINK,
    RECHARGE,
    VIEW,
    PAY_OUTSTANDING,
    TIPPING
}
