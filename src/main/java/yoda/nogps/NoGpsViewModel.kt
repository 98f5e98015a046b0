package yoda.nogps

import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.LocationData
import yoda.rearch.core.arch.Event

/**
 * Process-wide no-GPS screen state shared by the location settings flow and the main screen.
 * The chosen location is the same live data as [NoGpsState.locationData].
 */
object NoGpsViewModel {

    private val allowed = MutableLiveData<Boolean>()
    private val noGps = MutableLiveData<Boolean>()
    private val navigation = MutableLiveData<Event<String>>()

    val noGpsBlockerState = MutableLiveData<Boolean>()
    val gpsPrimerShown = MutableLiveData<Boolean>()
    val noGpsLiveData = MutableLiveData<Boolean>()
    val locationSettingsChanged = MutableLiveData<Boolean>()

    /**
     * Whether location permission is granted, as the permission flow last reported it.
     */
    fun allowedState(): MutableLiveData<Boolean> = allowed

    /**
     * True while the app runs without system location.
     */
    fun noGpsState(): MutableLiveData<Boolean> = noGps

    fun locationData(): MutableLiveData<LocationData> = NoGpsState.locationData

    fun navigationEvents(): MutableLiveData<Event<String>> = navigation
}
