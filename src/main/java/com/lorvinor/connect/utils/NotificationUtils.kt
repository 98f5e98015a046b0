/*
 * Gives notification builders the immutable PendingIntent flag through one static accessor.
 */
package com.lorvinor.connect.utils

import android.app.PendingIntent

class NotificationUtils {

    companion object flags {

        @JvmStatic
        fun getImmutableFlag(): Int {
            return PendingIntent.FLAG_IMMUTABLE
        }
    }
}
