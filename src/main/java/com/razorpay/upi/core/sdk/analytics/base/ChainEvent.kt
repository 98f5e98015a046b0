/*
 * Defines the callbacks that close an event started by Analytics.trackChainEvent. A failure helper
 * can be reached both through ChainEventDefaults and through the companion object. The helper does
 * nothing for a null event, uses an empty map for null properties, and always reports the failure
 * as not immediate.
 */
package com.razorpay.upi.core.sdk.analytics.base

import com.razorpay.upi.core.sdk.network.base.CustomError

interface ChainEvent {
    fun onSuccess(successProperties: HashMap<String, Any?>, immediate: Boolean?)
    /**
     * With its defaults this reports a failure with no error and an empty property map, and queues
     * it into a batch instead of sending it at once.
     */
    fun onFailure(error: CustomError? = null, failureProperties: HashMap<String, Any?> = HashMap(), immediate: Boolean? = false)

    /** Ends a chain event with a failure, the properties defaulting to none. */
    object ChainEventDefaults {
        fun onFailureWithDefaults(
            event: ChainEvent?,
            error: CustomError? = null,
            properties: HashMap<String, Any?>? = null,
            defaultsMask: Int = 0
        ) {
            event?.onFailure(error, properties ?: HashMap(), false)
        }
    }

    companion object {
        /** The same as ChainEventDefaults.onFailureWithDefaults. */
        fun onFailureWithDefaults(
            event: ChainEvent?,
            error: CustomError? = null,
            properties: HashMap<String, Any?>? = null,
            defaultsMask: Int = 0
        ) = ChainEventDefaults.onFailureWithDefaults(event, error, properties, defaultsMask)
    }
}
