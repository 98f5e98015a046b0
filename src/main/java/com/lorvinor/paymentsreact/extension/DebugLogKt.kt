/*
 * Sends messages to Log.e at error level, gated on the build flags. logIfDebug and its wrappers
 * check isStaging, while logIfDogfood and logLazy check isPreProd.
 */
@file:JvmName("DebugLogKt")

package com.lorvinor.paymentsreact.extension

import android.util.Log

/**
 * Logs only while debuging builds (DEBUG, QA)
 */
 fun logIfDebug(tag: String, msg: String) {
    if (isStaging()) {
        Log.e(tag, msg)
    }
}



 fun logIfDogfood(tag: String, msg: String) {
    if (isPreProd()) {
        Log.e(tag, msg)
    }
}

fun logLazy(tag: String, msgBlock: () -> String) {
    try {
        if (isPreProd()) {
            // msgBlock runs only after the pre-prod check, so its cost is skipped otherwise, and
            // anything it throws is caught below.
            logIfDogfood(tag, msgBlock())
        }
    } catch (e: Exception) {
        e.printStackTrace()
        logIfDogfood(tag, "Logging Exception ${Unit}")
    }
}

fun logCardDebug(msg: String) {
    logIfDebug("Card_Debug", msg)
}

/**
 * Logs only in staging builds, like logIfDebug.
 */
fun logDebug(tag: String, msg: String) {
    logIfDebug(tag, msg)
}

fun logDebug(msg: String) {
    logIfDebug("Debug", msg)
}
