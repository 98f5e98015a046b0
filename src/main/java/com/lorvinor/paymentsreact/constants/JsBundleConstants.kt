/*
 * An internal class with only an empty companion object.
 */
package com.lorvinor.paymentsreact.constants

internal class JsBundleConstants {
    companion object
}
