/*
 * Launch modes that PaytmWalletIntentProvider switches on to set up the payment screen.
 */
package com.lorvinor.paymentsreact.paytmwallet.intent

enum class IntentMode {
    LINK,
    RECHARGE,
    VIEW,
    PAY_OUTSTANDING,
    TIPPING
}
