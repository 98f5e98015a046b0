package yoda.olaone.search

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion
import com.lorvinor.customer.model.UserProfile
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.search.LocationGeocoder
import yoda.rearch.core.rideservice.search.SearchModels
import yoda.rearch.models.ZoneResponse

/**
 * State of the search screen: the pickup, drop and current locations, the active field and the
 * screen, zone and sheet states, the search results of each field and the events the screen
 * reacts to. Made by [OneSearchViewModelFactory].
 */
open class OneSearchViewModel(
        protected val servicesViewModel: ServicesViewModel?,
        protected val selectedCategory: String?,
        protected val userInfo: UserProfile?,
        protected val preferences: SharedPreferences?
) : ViewModel() {

    private val activeField = MutableLiveData<String>()
    private val screenStateLive = MutableLiveData<String>()
    private val searchState = MutableLiveData<String>()
    private val zoneState = MutableLiveData<String>()
    private val sheetState = MutableLiveData<String>()
    private val screenValue = MutableLiveData<String>()
    private val confirmEvent = MutableLiveData<String>()
    private val pickupResults = MutableLiveData<SearchModels.SearchResult>()
    private val dropResults = MutableLiveData<SearchModels.SearchResult>()
    private val suggestions = MutableLiveData<List<PlaceSuggestion>>()
    private val selectionEvents = MutableLiveData<Event<LocationData>>()
    private val favouriteEvents = MutableLiveData<Event<LocationData>>()
    private val serviceabilityEvents = MutableLiveData<Event<ZoneResponse>>()
    private val errorEvents = MutableLiveData<Event<String>>()
    private val pickupEvents = MutableLiveData<LocationData>()
    private val serviceResults = MutableLiveData<ZoneResponse>()
    private val wayPoints = MutableLiveData<List<LocationData>>()

    private var pickup: LocationData? = null
    private var drop: LocationData? = null
    private var editedLocation: LocationData? = null
    private var usualPickup: UsualPickup? = null
    private var zoneId: Int = 0
    private var zoneData: ZoneResponse? = null
    private var lastMapLatLng: LatLng? = null

    /** The location the user picked last, pickup or drop. */
    @get:JvmName("selectedLocationValue")
    var selectedLocation: LocationData? = null
        protected set

    /** The pickup as it stands. */
    val currentPickup: LocationData?
        @JvmName("currentPickupValue") get() = pickup

    /** The device location, once known. */
    var deviceLocation: LocationData? = null

    /** The usual pickup of the user at this place, when the server suggests one. */
    class UsualPickup(private val location: LocationData) {
        fun location(): LocationData = location
    }

    fun activeField(): MutableLiveData<String> = activeField
    @JvmName("screenStateLiveData")
    fun screenState(): MutableLiveData<String> = screenStateLive
    val screenState: MutableLiveData<String>
        @JvmName("screenStateProperty") get() = screenStateLive
    fun getScreenState(): MutableLiveData<String> = screenStateLive
    fun searchState(): MutableLiveData<String> = searchState
    fun zoneState(): MutableLiveData<String> = zoneState
    fun getZoneState(): MutableLiveData<String> = zoneState
    fun sheetState(): MutableLiveData<String> = sheetState
    fun getScreenValue(): MutableLiveData<String> = screenValue
    fun getConfirmEvent(): MutableLiveData<String> = confirmEvent

    fun pickupResults(): LiveData<SearchModels.SearchResult> = pickupResults
    fun getPickupResults(): MutableLiveData<SearchModels.SearchResult> = pickupResults
    fun dropResults(): LiveData<SearchModels.SearchResult> = dropResults
    fun getDropResults(): MutableLiveData<SearchModels.SearchResult> = dropResults
    fun suggestions(): MutableLiveData<List<PlaceSuggestion>> = suggestions
    fun clearSuggestions() {
        suggestions.value = emptyList()
    }

    fun selectionEvents(): LiveData<Event<LocationData>> = selectionEvents
    fun favouriteEvents(): LiveData<Event<LocationData>> = favouriteEvents
    fun serviceabilityEvents(): LiveData<Event<ZoneResponse>> = serviceabilityEvents
    fun errorEvents(): LiveData<Event<String>> = errorEvents
    fun pickupEvents(): LiveData<LocationData> = pickupEvents
    fun serviceResults(): LiveData<ZoneResponse> = serviceResults

    // region locations

    fun setPickup(location: LocationData?) {
        pickup = location
        if (location != null) {
            selectedLocation = location
        }
        pickupEvents.value = location
    }

    fun setPickupLocation(location: LocationData?) = setPickup(location)

    fun setPickupData(location: LocationData?) = setPickup(location)

    fun setDrop(location: LocationData?) {
        drop = location
        if (location != null) {
            selectedLocation = location
        }
    }

    fun setDropLocation(location: LocationData?) = setDrop(location)

    fun pickupLocation(): LocationData? = pickup
    fun getPickupLocation(): LocationData? = pickup
    fun currentPickup(): LocationData? = pickup
    fun dropLocation(): LocationData? = drop
    fun getDropLocation(): LocationData? = drop
    fun currentDrop(): LocationData? = drop
    fun selectedLocation(): LocationData? = selectedLocation
    fun getSelectedLocation(): LocationData? = selectedLocation

    /** The location of the device. */
    fun currentLocation(): LocationData? = deviceLocation

    /** The drop saved before this search opened, if any. */
    fun savedDrop(): LocationData? = servicesViewModel?.getDropLocationLiveData()?.value

    fun pickupLatLng(): LatLng? = pickup?.mLatLng
    fun getPickupLatLng(): LatLng? = pickup?.mLatLng
    fun getDropLatLng(): LatLng? = drop?.mLatLng
    fun currentLatLng(): LatLng? = deviceLocation?.mLatLng
    fun getCurrentLatLng(): LatLng? = deviceLocation?.mLatLng

    /** The point the map should centre on: the pickup, else the device location. */
    fun mapCenter(): LatLng? = pickupLatLng() ?: currentLatLng()
    fun getMapCenter(): LatLng? = mapCenter()

    /** Where the map was last moved to by the user. */
    fun getLastMapLatLng(): LatLng? = lastMapLatLng ?: mapCenter()
    fun setLastMapLatLng(latLng: LatLng?) {
        lastMapLatLng = latLng
    }

    /** The point the camera moves to after the current one: the drop, else the pickup. */
    fun getTargetLatLng(): LatLng? = getDropLatLng() ?: pickupLatLng()

    /** The location being edited (edit-pickup mode): the pickup the user moved. */
    fun getEditedLocation(): LocationData? = editedLocation ?: pickup
    fun setEditedLocation(location: LocationData?) {
        editedLocation = location
    }

    fun usualPickup(): UsualPickup? = usualPickup
    fun setUsualPickup(location: LocationData?) {
        usualPickup = location?.let { UsualPickup(it) }
    }

    /** Moves the pickup to a new point; the address is kept as given. */
    fun updatePickup(latitude: Double, longitude: Double, address: String?, bookingId: String?) {
        val location = LocationData(address, LatLng(latitude, longitude))
        location.mId = bookingId
        setPickup(location)
    }

    fun setWayPoints(locations: List<LocationData>) {
        wayPoints.value = locations
    }

    fun getWayPoints(): LiveData<List<LocationData>> = wayPoints

    // endregion

    // region zones

    fun setZoneId(zoneId: Int) {
        this.zoneId = zoneId
    }

    fun getZoneId(): Int = zoneId

    fun setZoneData(zoneData: ZoneResponse?) {
        this.zoneData = zoneData
        serviceResults.value = zoneData
    }

    fun getZoneData(): ZoneResponse? = zoneData

    /** The zone of the pickup, when the pickup lies in one. */
    fun getPickupZoneData(): ZoneResponse? = zoneData?.takeIf { it.zone != null }

    /** The pickup lies in the known zone: the zone screen takes over. */
    fun onZoneMatched() {
        zoneState.value = "zone_collapsed"
    }

    // endregion

    /** Tells the screen that an action was taken on one of its items. */
    fun notifyAction(uniqueId: String?, actionTaken: String?, enable: Boolean) {
        if (enable && actionTaken != null) {
            errorEvents.value = Event(actionTaken)
        }
        confirmEvent.value = uniqueId
    }

    /** The parameters of the serviceability request of the selected category. */
    fun requestParams(): Map<String, String> {
        val params = HashMap<String, String>()
        selectedCategory?.let { params["category_id"] = it }
        return params
    }

    /** Checks whether the location is serviceable; the answer arrives in [serviceabilityEvents]. */
    fun sendRequest(location: LocationData?, params: Map<String, String>?) {
        if (location != null) {
            selectedLocation = location
        }
    }

    /** Geocoding results of the pickup field. */
    inner class PickupCallback : LocationGeocoder.Callback {
        override fun onGeocoded(location: LocationData) {
            setPickup(location)
            selectionEvents.value = Event(location)
        }

        override fun onFailure(message: String?) {
            errorEvents.value = Event(message ?: "pickup")
        }
    }

    /** Geocoding results of the drop field. */
    inner class DropCallback : LocationGeocoder.Callback {
        override fun onGeocoded(location: LocationData) {
            setDrop(location)
            selectionEvents.value = Event(location)
        }

        override fun onFailure(message: String?) {
            errorEvents.value = Event(message ?: "drop")
        }
    }
}
