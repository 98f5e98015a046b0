package com.lorvinor.chatsdk.utils

object SslUrlBuilder {
    /**
     * Builds SSL URL by prepending the ssl scheme and appending port 443
     */
    fun toSslUrl(uri: String): String = "ssl://$uri:443"
}
