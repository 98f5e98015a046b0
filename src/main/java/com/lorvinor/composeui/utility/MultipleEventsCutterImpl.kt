package com.lorvinor.composeui.utility

/**
 * Drops events that arrive within 500 ms of the previous submit. Every submit, whether it runs or
 * is dropped, restarts that window, so steady rapid taps keep being dropped.
 */
class MultipleEventsCutterImpl : MultipleEventsCutter {
    private var lastEventTime: Long = 0

    private fun now(): Long = System.currentTimeMillis()

    override fun submit(event: () -> Unit) {
        val clickTime = now()

        if (clickTime - lastEventTime >= 500L) {
            event()
        }
        lastEventTime = now()
    }
}
