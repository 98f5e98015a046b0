/*
 * Supplies a fixed log message for a KYC create-window event.
 */
package com.lorvinor.customer.ui

internal object KycCreateWindowMessage : () -> String {
    override fun invoke(): String = "onCreateWindow() KYC flow"
}
