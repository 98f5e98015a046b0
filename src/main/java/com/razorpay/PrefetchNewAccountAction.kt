/*
 * Function object that, when invoked, starts prefetching and linking a new UPI account on the
 * turbo.
 */
package com.razorpay

class PrefetchNewAccountAction(private val turbo: RazorpayTurbo): () -> Unit {
    override fun invoke() {
        turbo.prefetchAndLinkNewUpiAccount()
    }
}
