/*
 * Wraps a function as a LiveData Observer; wrappers around the same function object compare equal
 * and hash alike.
 */
package com.lorvinor.olamoneyrest.presentation.extension.observe

import androidx.lifecycle.Observer

internal class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T> {

    override fun equals(other: Any?): Boolean =
        other is FunctionObserver<*> && this.function == other.function

    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: T) = function(value)

}
