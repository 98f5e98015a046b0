/*
 * Supplies a fixed log message for a KYC before-unload event.
 */
package com.lorvinor.customer.ui

internal object KycBeforeUnloadMessage : () -> String {
    override fun invoke(): String = "onJsBeforeUnload() KYC"
}
