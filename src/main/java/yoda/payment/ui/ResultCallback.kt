/*
 * Single-method callback that delivers one T result, so lambdas can implement it.
 */
package yoda.payment.ui

fun interface ResultCallback<T> {
    fun onResult(data: T)
}
