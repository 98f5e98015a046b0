package com.lorvinor.paymentsreact.phonepewallet.utils

import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.constants.IconType

/**
 * All three sizes come from the SDK under the same "phonepe_wallet" key. Only the IconType differs
 * between them.
 */
object PhonePeWalletSizes {
    @JvmStatic
    fun getSmallSize(): Int {
        return PaymentReactSdk.getIconSize(
            "phonepe_wallet",
            IconType.SMALL
        )
    }

    @JvmStatic
    fun getMediumSize(): Int {
        return PaymentReactSdk.getIconSize(
            "phonepe_wallet",
            IconType.MEDIUM
        )
    }

    @JvmStatic
    fun getLargeSize(): Int {
        return PaymentReactSdk.getIconSize(
            "phonepe_wallet",
            IconType.LARGE
        )
    }

    /**
     * The wallet icon of payment rows: the medium size.
     */
    @JvmStatic
    fun getIcon(): Int {
        return getMediumSize()
    }

    /**
     * The wallet icon of the payment sheet's instrument row: the small size.
     */
    @JvmStatic
    fun getPaymentSheetIcon(): Int {
        return getSmallSize()
    }
}
