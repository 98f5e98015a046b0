/*
 * Passes the context to a maps SDK call and logs any exception with the caller's source tag
 * instead of rethrowing it.
 */
package yoda.extensions

import android.content.Context
import com.lorvinor.customer.app.OLog

fun Context?.initMapsSdk(source: String) {
    try {
        com.google.android.m4b.maps.d_2.b(this)
    } catch (exception: Exception) {
        OLog.m(exception, "Error in BitmapDescriptorFactory - $source")
    }
}
