/*
 * Generic callback that delivers either a result of type T or a possibly null exception.
 */
package yoda.payment.listeners

interface ResultCallback<T> {

    fun onSuccess(data: T)

    fun onError(e: Exception?)
}
