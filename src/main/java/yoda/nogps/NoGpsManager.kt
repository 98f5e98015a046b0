package yoda.nogps

import androidx.lifecycle.MutableLiveData

/**
 * The GPS and location validity states of [NoGpsState], for screens that watch both.
 */
object NoGpsManager {

    val gpsState: MutableLiveData<Boolean>
        get() = NoGpsState.gpsEnabledData

    val locationState: MutableLiveData<Boolean>
        get() = NoGpsState.locationValidData
}
