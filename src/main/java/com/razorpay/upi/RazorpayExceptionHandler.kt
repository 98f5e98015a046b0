/*
 * Puts an uncaught exception handler in front of the previous default: it starts reporting on a
 * new thread, then hands the exception to the earlier handler, which unregister restores.
 */
package com.razorpay.upi

import android.content.Context

/**
 *  RazorpayExceptionHandler reports uncaught exceptions and then passes them on to the previous default handler
 */
internal class RazorpayExceptionHandler(
    val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // start does not wait, so the previous handler runs without waiting for the report to
        // finish.
        ExceptionReportingThread(throwable, this).start()
        defaultHandler?.uncaughtException(thread, throwable)
    }

    companion object {

        fun register(context: Context) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            // Skipping when one is already installed keeps repeated register calls from nesting
            // handlers.
            if (handler !is RazorpayExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(RazorpayExceptionHandler(context, handler))
            }
        }

        fun unregister() {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            if (handler is RazorpayExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(handler.defaultHandler)
            }
        }
    }
}
