/*
 * Supplies a new default OkHttpClient each time it is invoked, so it can serve as a lazy
 * initializer.
 */
package com.lorvinor.customer.app

import okhttp3.OkHttpClient

internal object HttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient =
            OkHttpClient()
}
