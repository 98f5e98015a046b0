/*
 * Unregisters the turbo's migration receiver from its activity when invoked as a plain function,
 * discarding any exception thrown.
 */
package com.razorpay

class MigrationReceiverDeregister(private val turbo: RazorpayTurbo) : () -> Unit {

    override fun invoke() {
        unregisterMigrationReceiver()
    }

    private fun unregisterMigrationReceiver() {
        try {
            turbo.activity?.unregisterReceiver(turbo.migrationReceiver)
        } catch (e: Exception) {
            // Ignored
        }
    }
}
