/*
 * Five plain constants; the trailing comma after TIPPING is legal Java.
 */
package com.lorvinor.paymentsreact.phonepewallet.intent;

public enum  Mode {
    LINK, RECHARGE, VIEW, PAY_OUTSTANDING, TIPPING,
}
