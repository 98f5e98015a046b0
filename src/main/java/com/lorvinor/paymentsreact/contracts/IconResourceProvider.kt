/*
 * A single-method interface, so a lambda can map each IconType to an Int.
 */
package com.lorvinor.paymentsreact.contracts

import com.lorvinor.paymentsreact.constants.IconType

fun interface IconResourceProvider {
    fun getIconResource(iconType: IconType): Int
}
