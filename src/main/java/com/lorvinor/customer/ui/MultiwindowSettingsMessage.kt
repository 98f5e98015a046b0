/*
 * Supplies a fixed log message saying multiwindow settings were added.
 */
package com.lorvinor.customer.ui

internal object MultiwindowSettingsMessage : () -> String {
    override fun invoke(): String = "Multiwindow settins added"
}
