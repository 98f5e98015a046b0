/*
 * Five mode constants for this intent package, ordinals following declaration order.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.intent;

public enum Mode {
    LINK,
    RECHARGE,
    VIEW,
    PAY_OUTSTANDING,
    TIPPING
}
