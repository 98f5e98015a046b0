/*
 * Supplies a fixed log message for a skipped before-unload event.
 */
package com.lorvinor.customer.ui

internal object SkipBeforeUnloadMessage : () -> String {
    override fun invoke(): String = "onJsBeforeUnload() Skipped"
}
