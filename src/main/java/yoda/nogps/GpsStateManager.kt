package yoda.nogps

import androidx.lifecycle.MutableLiveData

/**
 * Whether system location is on, as [NoGpsState.gpsEnabledData] holds it.
 */
object GpsStateManager {

    val locationEnabled: MutableLiveData<Boolean>
        get() = NoGpsState.gpsEnabledData
}
