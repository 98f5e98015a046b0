/*
 * Maps icon sizes to drawable resource ids for the wallet, and every IconType value maps to the
 * same warning drawable.
 */
package com.lorvinor.paymentsreact.paytmwallet.icon

import com.lorvinor.payments_react_sdk.PaymentsSdkDrawableIds
import com.lorvinor.paymentsreact.constants.IconType
import com.lorvinor.paymentsreact.contracts.IconResourceProvider

class PaytmIconFactory : IconResourceProvider {

    override fun getIconResource(iconType: IconType): Int {
       // The when has no else branch, so a new IconType value will not compile until it gets a
       // case here.
       return when (iconType) {
            IconType.SMALL -> PaymentsSdkDrawableIds.warningIcon
            IconType.MEDIUM -> PaymentsSdkDrawableIds.warningIcon
            IconType.LARGE -> PaymentsSdkDrawableIds.warningIcon
        }
    }

}
