/*
 * Exception handler that resend2fa combines with Dispatchers.Main in its launch context.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The element is stored under the given key, and CoroutineExceptionHandler.Key makes it the
 * handler for that coroutine.
 */
class Resend2faExceptionHandler(key: CoroutineContext.Key<*>)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.message
        }
}
