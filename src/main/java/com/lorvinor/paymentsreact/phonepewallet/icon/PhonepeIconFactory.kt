/*
 * Supplies the drawable resource used for the PhonePe wallet icon.
 */
package com.lorvinor.paymentsreact.phonepewallet.icon

import com.lorvinor.payments_react_sdk.PaymentsSdkDrawableIds
import com.lorvinor.paymentsreact.constants.IconType
import com.lorvinor.paymentsreact.contracts.IconResourceProvider

class PhonepeIconFactory: IconResourceProvider {
    override fun getIconResource(iconType: IconType): Int {
        // SMALL, MEDIUM and LARGE all map to the same PaymentsSdkDrawableIds.infoIcon, so the
        // requested size never changes the result.
        return when (iconType) {
            IconType.SMALL, IconType.MEDIUM, IconType.LARGE -> PaymentsSdkDrawableIds.infoIcon
        }
    }
}
