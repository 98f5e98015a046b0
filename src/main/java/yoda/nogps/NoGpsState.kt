package yoda.nogps

import android.location.Location
import androidx.lifecycle.MutableLiveData
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.LocationData
import yoda.extensions.StringUtils
import yoda.rearch.core.arch.Event

object NoGpsState {

    val gpsEnabledData = MutableLiveData<Boolean>()
    val locationValidData = MutableLiveData<Boolean>()
    val locationData = MutableLiveData<LocationData>()
    val messageData = MutableLiveData<Event<String>>()
    val promptData = MutableLiveData<Boolean>()
    val nudgeVisibleData = MutableLiveData<Boolean>()

    /**
     * Set by the main screen when system location goes off (true) or back on (false).
     */
    val gpsDisabledData = MutableLiveData<Boolean>()

    /**
     * One-off signals from the ride screen: the app entered no-GPS mode, or GPS came back.
     */
    val noGpsEvent = MutableLiveData<Boolean>()
    val gpsEnabledEvent = MutableLiveData<Boolean>()

    /**
     * Null, or either of a or b exactly 0.0, counts as invalid, so a point lying on a zero axis is
     * rejected as well.
     */
    fun isInvalidLatLng(latLng: LatLng?): Boolean {
        return latLng == null || latLng.a == 0.0 || latLng.b == 0.0
    }

    /**
     * Same zero rule as above: latitude or longitude exactly 0.0 is treated as no usable location.
     */
    fun isInvalidLocation(location: Location?): Boolean {
        return location == null || location.latitude == 0.0 || location.longitude == 0.0
    }

    fun isInvalidLocationData(location: LocationData?): Boolean {
        return location == null || location.latLng == null || location.latLng.a == 0.0 || location.latLng.b == 0.0
    }

    /**
     * Returns null if the config, the flow's prompt list or a matching screen is missing. The
     * first non-null entry whose screen equals source wins, and the message or CTA text in the
     * pair may still be null.
     */
    fun findNudgePrompt(flowType: FlowType, source: String): Pair<String?, String?>? {
        val config = CustomerSession.getInstance(OlaApp.appContext).configurationResponse

        return config
                ?.bookCabWithoutGpsPrompts
                ?.get(flowType.type)
                ?.find { nudge -> nudge != null && StringUtils.isEqual(source, nudge.screen) }
                ?.let { nudge -> Pair(nudge.message, nudge.ctaText) }
    }

    /**
     * True when the location can't be used, so the app is in no-GPS mode (see isInvalidLocation).
     */
    fun isNoGps(location: Location?): Boolean = isInvalidLocation(location)
}
