/*
 * Names the three icon sizes an IconResourceProvider resolves to Ints.
 */
package com.lorvinor.paymentsreact.constants

enum class IconType {
    SMALL,
    MEDIUM,
    LARGE;
}
