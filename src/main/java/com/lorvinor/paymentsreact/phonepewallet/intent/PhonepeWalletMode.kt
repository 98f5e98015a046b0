/*
 * Selects which launch flow PhonepeWalletIntentProvider builds, with one branch for each value.
 */
package com.lorvinor.paymentsreact.phonepewallet.intent

enum class PhonepeWalletMode{
    LINK,
    RECHARGE,
    VIEW,
    PAY_OUTSTANDING,
    TIPPING,
}
