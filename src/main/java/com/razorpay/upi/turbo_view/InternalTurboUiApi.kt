package com.razorpay.upi.turbo_view

/** Marks the UI SDK's internal helpers: callers opt in to use them. */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class InternalTurboUiApi
