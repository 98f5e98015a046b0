/*
 * Returns a fresh default OkHttpClient whenever invoked, so it fits as a lazy initializer.
 */
package com.lorvinor.customer.app

import okhttp3.OkHttpClient

internal object OkHttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient =
            OkHttpClient()
}
