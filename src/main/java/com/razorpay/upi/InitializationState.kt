/*
 * Tracks setup progress: not started, in progress, or finished.
 */
package com.razorpay.upi

enum class InitializationState {
    NOT_INITIALIZED,
    INITIALIZATION_IN_PROGRESS,
    INITIALIZED,
}
