/*
 * Keeps the search screen's own state as LiveData on top of the inherited OneSearchViewModel
 * state, and hands out both through one set of getters. A map point is reverse-geocoded into a
 * LocationData, kept as mapLocation, written to the parent's pickup or drop and then posted to
 * geocodedAddress. A chosen place moves to the front of the in-memory recent list, and its id,
 * with the pickup it came from, is written to the SharedPreferences passed in. setLocation chooses
 * pickup or drop from searchFocus, so the focus must be set before it is called.
 */
package yoda.olaone.search

import android.content.SharedPreferences
import android.location.Geocoder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion
import com.lorvinor.customer.model.UserProfile
import daltetia.olaone.location.OneLocationSearchBar
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.BasicResponse
import yoda.rearch.models.ZoneResponse
import java.io.IOException

/**
 * [OneSearchViewModel] with the sources the search fields read from: the field in focus, the
 * recent and favourite places, reverse-geocoded addresses of map points and the places saved as
 * recent drops.
 */
class LocationSource(
        servicesViewModel: ServicesViewModel?,
        selectedCategory: String?,
        userInfo: UserProfile?,
        preferences: SharedPreferences?
) : OneSearchViewModel(servicesViewModel, selectedCategory, userInfo, preferences) {

    private val locationType = MutableLiveData<String>()
    private val searchFlowType = MutableLiveData<String>()
    private val searchFocus = MutableLiveData<String>()
    private val recentPlaces = MutableLiveData<List<PlaceSuggestion>>()
    private val favouritePlaces = MutableLiveData<List<PlaceSuggestion>>()
    private val placeDetails = MutableLiveData<PlaceSuggestion>()
    private val geocodedAddress = MutableLiveData<LocationData>()
    private val zoneResult = MutableLiveData<ZoneResponse>()
    private val zoneLoading = MutableLiveData<Boolean>()
    private val placeResult = MutableLiveData<Resource<BasicResponse, BasicResponse>>()
    /**
     * The last reverse-geocoded map point, from either the pickup or the drop method, whichever
     * ran last; null until one has run.
     */
    private var mapLocation: LocationData? = null
    /**
     * Kept here and also passed to the parent through setZoneId, whose getZoneId reads the
     * parent's copy.
     */
    private var selectedZoneId: Int = 0

    /**
     * These return the parent's LiveData objects themselves, so a value set through one getter
     * reaches observers of the parent's getter too.
     */
    fun getActiveField(): MutableLiveData<String> = activeField()
    fun getLocationType(): MutableLiveData<String> = locationType
    fun getSearchFlowType(): MutableLiveData<String> = searchFlowType
    fun getSearchFocus(): MutableLiveData<String> = searchFocus
    fun getSheetState(): MutableLiveData<String> = sheetState()
    fun screenStateMutable(): MutableLiveData<String> = getScreenState()
    fun getSuggestions(): LiveData<List<PlaceSuggestion>> = suggestions()
    fun getRecentPlaces(): LiveData<List<PlaceSuggestion>> = recentPlaces
    fun getFavouritePlaces(): LiveData<List<PlaceSuggestion>> = favouritePlaces
    fun getPlaceDetails(): LiveData<PlaceSuggestion> = placeDetails
    fun getGeocodedAddress(): LiveData<LocationData> = geocodedAddress
    fun getZoneResult(): LiveData<ZoneResponse> = zoneResult
    fun getZoneLoading(): LiveData<Boolean> = zoneLoading
    fun getPlaceResult(): LiveData<Resource<BasicResponse, BasicResponse>> = placeResult

    /** The point the map stands at, with its address once resolved. */
    fun getMapLocation(): LocationData? = mapLocation

    /** The pickup as the pickup field shows it. */
    fun getPickupData(): LocationData? = getPickupLocation()

    /** Sets the location of the field in focus. */
    fun setLocation(location: LocationData?) {
        // Any focus other than exactly "pickup", including null before any focus is set, writes
        // the drop.
        if ("pickup" == searchFocus.value) setPickup(location) else setDrop(location)
    }

    /**
     * Both copies of the zone id are written here, so the two cannot drift apart through this
     * method.
     */
    fun selectZone(zoneId: Int) {
        selectedZoneId = zoneId
        setZoneId(zoneId)
    }

    /** The text typed in the field of the given screen state. */
    fun getSearchText(screenState: String?, searchBar: OneLocationSearchBar): String? =
            if ("drop" == screenState) searchBar.dropText else searchBar.pickupText

    /**
     * A null position returns at once and leaves the pickup, mapLocation and geocodedAddress
     * unchanged; the method sets LiveData values directly, so it must run on the main thread.
     */
    fun reverseGeocodePickup(position: LatLng?, geocoder: Geocoder, fallback: String) {
        if (position == null) return
        val location = reverseGeocode(position, geocoder, fallback)
        mapLocation = location
        setPickup(location)
        // setPickup has already posted to the parent's pickupEvents, so those observers see the
        // new pickup before geocodedAddress changes.
        geocodedAddress.value = location
    }

    /**
     * Works like the pickup version, but setDrop posts no pickup event, so geocodedAddress is the
     * only signal of the new drop.
     */
    fun reverseGeocodeDrop(position: LatLng?, geocoder: Geocoder, fallback: String) {
        if (position == null) return
        val location = reverseGeocode(position, geocoder, fallback)
        mapLocation = location
        setDrop(location)
        geocodedAddress.value = location
    }

    /** The address of [position]; [fallback] when the geocoder finds none or fails. */
    private fun reverseGeocode(position: LatLng, geocoder: Geocoder, fallback: String): LocationData {
        var address: String? = null
        try {
            val results = geocoder.getFromLocation(position.latitude, position.longitude, 1)
            if (!results.isNullOrEmpty()) {
                address = results[0].getAddressLine(0)
            }
        } catch (e: IOException) {
            address = null
        } catch (e: IllegalArgumentException) {
            address = null
        }
        // An empty address line also takes the fallback: a result of "" gives
        // LocationData(fallback, position).
        return LocationData(if (address.isNullOrEmpty()) fallback else address, position)
    }

    /** Keeps the chosen place, with the pickup it was chosen from, among the recent places. */
    fun saveLocation(preferences: SharedPreferences?, place: PlaceSuggestion, pickup: LatLng?) {
        // Copies the list so that the LiveData receives a new list; remove drops only the first
        // equal entry. Example: [A, B, C] with B chosen gives [B, A, C], and with D chosen gives
        // [D, A, B, C], since the list has no size cap.
        val places = ArrayList(recentPlaces.value ?: emptyList())
        places.remove(place)
        places.add(0, place)
        recentPlaces.value = places
        // The pickup is stored as "lat,lng"; a null pickup writes null, which SharedPreferences
        // treats as removing the key; apply writes asynchronously.
        preferences?.edit()?.putString(KEY_LAST_PLACE, place.placeId)
                ?.putString(KEY_LAST_PICKUP, pickup?.let { "${it.latitude},${it.longitude}" })?.apply()
    }

    /** Keeps the chosen place as the last drop of this pickup. */
    fun saveRecentDrop(preferences: SharedPreferences?, place: PlaceSuggestion, pickup: LatLng?) {
        // This makes two separate edits, so the last place and last pickup are applied before the
        // last drop, and both ids are the same place id.
        saveLocation(preferences, place, pickup)
        preferences?.edit()?.putString(KEY_LAST_DROP, place.placeId)?.apply()
    }

    /**
     * These keys go into whichever SharedPreferences the save methods receive, which need not be
     * the one given to the constructor.
     */
    companion object {
        private const val KEY_LAST_PLACE = "one_search_last_place"
        private const val KEY_LAST_PICKUP = "one_search_last_place_pickup"
        private const val KEY_LAST_DROP = "one_search_last_drop"
    }
}
