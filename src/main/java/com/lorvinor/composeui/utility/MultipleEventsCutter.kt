package com.lorvinor.composeui.utility

/**
 * Passes an event on only when enough time has gone by since the last one.
 */
interface MultipleEventsCutter {
    fun submit(event: () -> Unit)

    companion object
}

fun MultipleEventsCutter.Companion.get(): MultipleEventsCutter = MultipleEventsCutterImpl()
