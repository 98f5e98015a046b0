/*
 * Supplies a fixed log message for a skipped create-window event.
 */
package com.lorvinor.customer.ui

internal object SkipCreateWindowMessage : () -> String {
    override fun invoke(): String = "onCreateWindow() SKIPPED"
}
