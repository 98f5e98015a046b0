package com.razorpay.upi

/**
 * ExceptionReportingThread reports the uncaught exception and saves the analytics events on a separate thread
 */
internal class ExceptionReportingThread(
    private val throwable: Throwable,
    private val handler: RazorpayExceptionHandler
) :
    Thread() {

    /**
     * Reports the exception first, then saves events, both away from the crashing thread.
     */
    override fun run() {
        AnalyticsUtil.reportUncaughtException(throwable)
        AnalyticsUtil.saveEventsToPreferences(handler.context)
    }
}
