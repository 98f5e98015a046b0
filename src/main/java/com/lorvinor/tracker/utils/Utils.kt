/*
 * Static helpers for a PendingIntent flag and URL strings.
 */
package com.lorvinor.tracker.utils

import android.app.PendingIntent

class Utils {
    companion object {
        fun getImmutableFlag(): Int {
            return PendingIntent.FLAG_IMMUTABLE
        }

        fun buildUrl(protocol: String, uri: String, port: Int) : String {
            return "${protocol}://${uri}:${port}"
        }
    }
}
