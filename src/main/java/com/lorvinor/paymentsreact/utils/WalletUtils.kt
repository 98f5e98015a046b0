package com.lorvinor.paymentsreact.utils

import com.lorvinor.paymentsreact.card.constants.CardSourceList
import java.util.Locale

object WalletUtils {

    /**
     * Matching ignores case, and a null type always returns false.
     */
    @JvmStatic
    fun isPaytmWallet(instrumentType: String?): Boolean = "paytm_wallet".equals(instrumentType, ignoreCase = true)

    @JvmStatic
    fun isPhonePeWallet(instrumentType: String?): Boolean = "phonepe_wallet".equals(instrumentType, ignoreCase = true)

    @JvmStatic
    fun isAmazonPayWallet(instrumentType: String?): Boolean = "amazonpay_wallet".equals(instrumentType, ignoreCase = true)
    
    @JvmStatic
    fun isSupportedInstrument(instrumentType: String?): Boolean {
        // Lowercases with the root locale before the lookup, and a null type is looked up as
        // null.
        return CardSourceList.getCardSourceNames().contains(instrumentType?.lowercase(Locale.ROOT))
    }
}
