// Stand-in for DomainResult of the com.etergo domain module: a use case's outcome, either an error or
// a success value.
package com.etergo.domain.common

sealed class DomainResult<out E, out S> {

    data class Error<out E>(val error: E) : DomainResult<E, Nothing>()

    data class Success<out S>(val data: S) : DomainResult<Nothing, S>()

    val isSuccess: Boolean get() = this is Success<S>

    val isError: Boolean get() = this is Error<E>

    fun <R> fold(onError: (E) -> R, onSuccess: (S) -> R): R = when (this) {
        is Error -> onError(error)
        is Success -> onSuccess(data)
    }
}
