/*
 * Maps an instrument type string to the pieces the SDK needs for that payment method: an icon
 * provider, an intent provider, card source names and an action handler. The keys it recognises
 * are "card", "paytm_wallet", "amazonpay_wallet" and "phonepe_wallet". "card" has no icon
 * provider. An unknown key makes every method return null, so callers must handle null. Each call
 * builds a new object, and nothing is cached or shared between calls.
 */
package com.lorvinor.paymentsreact.factory

import android.content.Context
import com.lorvinor.paymentsreact.amazonpaywallet.AmazonPayIconFactory
import com.lorvinor.paymentsreact.amazonpaywallet.implementation.AmazonPayWalletPaymentInstrument
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentProvider
import com.lorvinor.paymentsreact.appcontract.AnalyticsCallback
import com.lorvinor.paymentsreact.card.constants.CardSourceList
import com.lorvinor.paymentsreact.card.implementation.CardEligibilityProvider
import com.lorvinor.paymentsreact.card.intent.CardIntentProvider
import com.lorvinor.paymentsreact.contracts.ActionHandler
import com.lorvinor.paymentsreact.contracts.IconResourceProvider
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.paytmwallet.icon.PaytmIconFactory
import com.lorvinor.paymentsreact.paytmwallet.implementation.PaytmWalletPaymentInstrument
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentProvider
import com.lorvinor.paymentsreact.phonepewallet.icon.PhonepeIconFactory
import com.lorvinor.paymentsreact.phonepewallet.implementation.PhonepeWalletPaymentInstrument
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentProvider
import java.lang.ref.WeakReference

class PaymentFactory {

    /**
     * Because the companion is named, Java callers reach these methods through
     * PaymentFactory.InstrumentFactory.
     */
    companion object InstrumentFactory {

        fun createIconFactory(
                instrumentType: String
        ): IconResourceProvider? {
            // Matching is exact and case-sensitive, so "Card" or a string with spaces around it
            // returns null.
            return when (instrumentType) {
                "phonepe_wallet" -> PhonepeIconFactory()
                "amazonpay_wallet" -> AmazonPayIconFactory()

                "paytm_wallet" -> PaytmIconFactory()
                else -> null
            }
        }

        fun createIntentProvider(
                instrumentType: String
        ): IntentProvider? {
            return when (instrumentType) {
                "card" -> CardIntentProvider()
                "paytm_wallet" -> PaytmWalletIntentProvider()
                "amazonpay_wallet" -> AmazonPayWalletIntentProvider()
                "phonepe_wallet" -> PhonepeWalletIntentProvider()
                else -> null
            }
        }

        fun getCardConstants(
                instrumentType: String
        ): List<String>? {
            // Only "card" has source names, so every other type, wallet types included, gets null.
            return if (instrumentType == "card") {
                CardSourceList.getCardSourceNames()
            } else {
                null
            }
        }

        /**
         * Only the card handler receives the context and the analytics callback reference, while
         * the wallet instruments are built with no arguments.
         */
        internal fun createPaymentInstrument(
                instrumentType: String,
                context: Context,
                analyticsCallback: WeakReference<AnalyticsCallback>?,
        ): ActionHandler? {
            return when (instrumentType) {
                "card" -> CardEligibilityProvider(context, analyticsCallback)
                "paytm_wallet" -> PaytmWalletPaymentInstrument()
                "amazonpay_wallet" -> AmazonPayWalletPaymentInstrument()
                "phonepe_wallet" -> PhonepeWalletPaymentInstrument()
                else -> null
            }
        }
    }
}
