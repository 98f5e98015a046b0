package yoda.olaone.utils

import android.content.Context
import com.google.android.m4b.maps.model.BitmapDescriptor
import com.google.android.m4b.maps.model.BitmapDescriptorFactory
import com.lorvinor.customer.R

/**
 * Map marker icons of the stops of a trip: "DROP" for the last stop, any other type a stop.
 */
object MarkerIcons {
    @JvmStatic
    fun getIcon(context: Context, type: String?): BitmapDescriptor =
            BitmapDescriptorFactory.fromResource(
                    if ("DROP".equals(type, ignoreCase = true)) R.drawable.ic_drop_pin_map else R.drawable.ic_stop_marker)
}
