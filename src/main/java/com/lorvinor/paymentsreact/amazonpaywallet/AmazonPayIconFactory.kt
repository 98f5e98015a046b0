/*
 * Returns the same SDK error drawable id for all three IconType sizes, so any icon request gets
 * one shared resource.
 */
package com.lorvinor.paymentsreact.amazonpaywallet

import com.lorvinor.payments_react_sdk.PaymentsSdkDrawableIds
import com.lorvinor.paymentsreact.constants.IconType
import com.lorvinor.paymentsreact.contracts.IconResourceProvider

class AmazonPayIconFactory: IconResourceProvider {
    override fun getIconResource(iconType: IconType) = when(iconType) {
        IconType.SMALL, IconType.MEDIUM, IconType.LARGE -> {
            PaymentsSdkDrawableIds.errorIcon
        }
    }
}
