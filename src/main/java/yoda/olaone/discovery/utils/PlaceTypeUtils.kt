package yoda.olaone.discovery.utils

import androidx.annotation.DrawableRes
import com.lorvinor.customer.R
import com.lorvinor.customer.ui.search.SearchLocationType
import yoda.location.LocationUtils

/**
 * Search source and icon of a place, from its type tag (HOME, WORK, OTHER, RECENT, POPULAR PLACES...).
 */
object PlaceTypeUtils {

    @JvmStatic
    fun getLocationType(type: String?): SearchLocationType = LocationUtils.resolveSource(type)

    /**
     * Unknown tags get the recent-location icon.
     */
    @JvmStatic
    @DrawableRes
    fun getIconId(type: String?): Int {
        return when (type) {
            "HOME" -> R.drawable.icr_home
            "WORK" -> R.drawable.icr_office
            "OTHER" -> R.drawable.icr_fav_selected
            "RECENT" -> R.drawable.icr_recent_location
            "POPULAR PLACES" -> R.drawable.icr_popular_locations
            else -> R.drawable.icr_recent_location
        }
    }
}
