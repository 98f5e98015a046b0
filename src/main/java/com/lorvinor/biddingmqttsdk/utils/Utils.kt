/*
 * Joins a protocol, host and port into one connection URL string.
 */
package com.lorvinor.biddingmqttsdk.utils

class Utils {
    companion object {
        fun buildUrl(protocol: String, uri: String, port: Int): String =
                "$protocol://$uri:$port"
    }
}
