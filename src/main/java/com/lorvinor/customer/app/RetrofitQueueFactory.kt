/*
 * Creates a new RetrofitQueue on every invocation, so it fits as a lazy initializer.
 */
package com.lorvinor.customer.app

import com.lorvinor.customer.network.RetrofitQueue

internal object RetrofitQueueFactory : () -> RetrofitQueue {
    override fun invoke(): RetrofitQueue =
            RetrofitQueue()
}
