/*
 * Builds the OkHttp client for React Native's network module, pinning public keys for four payment
 * hosts and keeping cookies in a React cookie jar container. Requests to a pinned host fail unless
 * the server's certificate chain holds a matching key, while hosts not listed are not pinned.
 */
package com.lorvinor.paymentsreact.network

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

class SslHttpClient : OkHttpClientFactory {

    /**
     * Each call builds a new client with its own pinner and cookie jar container.
     */
    override fun createNewNetworkModuleClient(): OkHttpClient {
        // Pins the public keys of the payment backend hosts
        val certificatePinner: CertificatePinner = CertificatePinner.Builder()
            .add("apps.rideco.example", "sha256/8HsAiE1usaobgbKr4ETgeseTYJ/tpy+Hq0Htms6DFwc=")
            .add("rtevents.rideco.example", "sha256/U14IgIyw57MUAl+H2uCdqcQzSTvv8VjteMr7vNYevD8=")
            .add("apps-share.rideco.example", "sha256/+K8OidUM5gWcca5uRLcOt8slGeS2gYZanm30kCzjxII=")
            .add("pay.rideco.example", "sha256/U14IgIyw57MUAl+H2uCdqcQzSTvv8VjteMr7vNYevD8=")
            .build()

        val okHttpClientBuilder = OkHttpClient.Builder()

        with (okHttpClientBuilder) {
            certificatePinner(certificatePinner)
            cookieJar(ReactCookieJarContainer())
        }

        return okHttpClientBuilder.build()
    }

    companion object
}
