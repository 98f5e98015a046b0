/*
 * These are thin wrappers over android.util.Log. logTagged writes debug output under the caller's
 * tag; logError and logDebug use the fixed tag.
 */
package com.ixtatix.mapsorchestrator.overlay.util

import android.util.Log

/**
 * Debug logging of the map orchestrator.
 */
object LogUtil {
    private const val TAG = "MapsOrchestrator"

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logError(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun logDebug(message: String) {
        Log.d(TAG, message)
    }
}
