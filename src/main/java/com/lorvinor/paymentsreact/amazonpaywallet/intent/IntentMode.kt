/*
 * Selects the launch action, context, theme and payload the provider builds.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.intent

enum class IntentMode {
    LINK, RECHARGE, VIEW, PAY_OUTSTANDING, TIPPING
}
