package com.lorvinor.mqttola.utils

import android.os.SystemClock
import android.util.Log

/**
 * Debug log of the MQTT SDK; silent until enabled.
 */
object Logger {
    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setDebugEnabled(enabled: Boolean) = setEnabled(enabled)

    fun log(tag: String, message: String) {
        if (enabled) {
            Log.d(tag, message)
        }
    }

    /**
     * Runs block and logs how long it took, in milliseconds.
     */
    fun <T> logExecutionTime(tag: String, label: String, block: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        val result = block()
        log(tag, "$label: ${SystemClock.elapsedRealtime() - start} ms")
        return result
    }
}
