package yoda.olaone.utils

import com.lorvinor.customer.model.LocationData

/**
 * Helpers of the one search screens.
 */
object OneUtils {

    /** An empty stop: the "Add a stop" row of the stop list. */
    @JvmStatic
    fun createEmptyStop(): LocationData = LocationData()

    /** The source of a search for analytics: the screen it was opened from, with its flow. */
    @JvmStatic
    fun getSearchSource(sourceScreen: String?, flowType: String?): String =
            if (flowType.isNullOrEmpty()) sourceScreen.orEmpty() else "${sourceScreen.orEmpty()}_$flowType"
}
