package yoda.rearch.core.rideservice.api.base

/**
 * Callback for handling exceptions that occur during safe API calls.
 */
fun interface ExceptionCallback {
    /**
     * Gets only Exception subclasses, because safeCall does not catch Errors.
     */
    fun onError(e: Exception)
}
