/*
 * Prints a caught exception's stack trace to standard error and does nothing else with it.
 */
package com.lorvinor.mqttola.utils

object ExceptionLogger {

    fun logException(exception: Exception) {
        exception.printStackTrace()
    }

}
