/*
 * Resolves icon values for the "amazonpay_wallet" instrument by asking PaymentReactSdk for the
 * large, medium or small entry, with no caching, so each result follows whichever provider
 * initialize registered.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.utils

import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.constants.IconType

internal object WalletDimensions {
    @JvmStatic
    fun getLargeIconSize() : Int{
        // Before initialize registers a provider for this type, this returns the SDK's fallback
        // successIcon.
        return PaymentReactSdk.getIconSize("amazonpay_wallet", IconType.LARGE)
    }
    @JvmStatic
    fun getMediumIconSize() : Int{
        return PaymentReactSdk.getIconSize("amazonpay_wallet", IconType.MEDIUM)
    }
    @JvmStatic
    fun getSmallIconSize() : Int{
        return PaymentReactSdk.getIconSize("amazonpay_wallet", IconType.SMALL)
    }

    /**
     * The wallet icon of payment rows: the medium size.
     */
    @JvmStatic
    fun getIcon(): Int {
        return getMediumIconSize()
    }
}
