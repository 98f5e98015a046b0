/*
 * Looks up the small, medium and large icon sizes for the "paytm_wallet" key by asking
 * PaymentReactSdk with the matching IconType. getIcon returns the medium value, and every call
 * asks the SDK again because nothing is cached here.
 */
package com.lorvinor.paymentsreact.paytmwallet.utils

import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.constants.IconType

object PaytmWalletIconSizes {

    @JvmStatic
    fun getSmallIconSize(): Int {
        return PaymentReactSdk.getIconSize("paytm_wallet", IconType.SMALL)
    }

    @JvmStatic
    fun getMediumIconSize(): Int {
        return PaymentReactSdk.getIconSize("paytm_wallet", IconType.MEDIUM)
    }

    @JvmStatic
    fun getLargeIconSize(): Int {
        return PaymentReactSdk.getIconSize("paytm_wallet", IconType.LARGE)
    }

    /**
     * The wallet icon of payment rows: the medium size.
     */
    @JvmStatic
    fun getIcon(): Int {
        return getMediumIconSize()
    }
}
