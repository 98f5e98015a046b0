package yoda.olaone.discovery.daily

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.customer.model.DiscoveryState
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion
import com.lorvinor.customer.model.SearchResultResponse
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.search.RideSearchRepository
import yoda.rearch.models.FrequentDrop
import yoda.rearch.models.FrequentDropsResult

/**
 * Frequent drops of the daily tab, as FrequentDropsViewModel loads them for the older tab: an
 * empty "drop" search around the pickup; its answer is the [DiscoveryState], which
 * [getFrequentDrops] turns into the list shown, the user's last daily drop first.
 */
internal class DiscoveryViewModel(
    private val servicesViewModel: ServicesViewModel,
    private val refreshLiveData: MutableLiveData<Boolean>,
    private val userProfile: UserProfile?,
    private val lastDrop: PlaceSuggestion?
) : ViewModel() {

    private val discoveryState = MutableLiveData<DiscoveryState>()
    private var searchLive: LiveData<Resource<SearchResultResponse, HttpsErrorCodes>>? = null
    private val searchObserver = Observer<Resource<SearchResultResponse, HttpsErrorCodes>> { result ->
        // CACHED and SUCCESS give a new state; LOADING and FAILURE keep the current one.
        if (result != null && (result.state == "SUCCESS" || result.state == "CACHED")) {
            discoveryState.value = DiscoveryState().apply { searchResult = result.data }
        }
    }

    fun getDiscoveryState(): LiveData<DiscoveryState> = discoveryState

    fun getSearchRepository(): RideSearchRepository = servicesViewModel.searchRepository

    fun getDropLocations(): MutableLiveData<ArrayList<LocationData>> = servicesViewModel.locationListLiveData

    /**
     * An empty query with the "drop" tag asks for suggestions; refresh is passed on as the
     * repository's fresh-call flag.
     */
    fun loadFrequentDrops(refresh: Boolean) {
        val params = HashMap<String, String>()
        // user_id is sent only once a user profile has loaded.
        userProfile?.let { params["user_id"] = it.userId }
        params["query"] = ""
        params["tag"] = "drop"
        params["category_id"] = "daily"
        val pickup = servicesViewModel.combinedLocation.value
        pickup?.latLng?.let {
            params["lat"] = it.latitude.toString()
            params["lng"] = it.longitude.toString()
        }
        searchLive?.removeObserver(searchObserver)
        searchLive = getSearchRepository().search(params, "", "drop", "daily", refresh).also {
            it.observeForever(searchObserver)
        }
    }

    /**
     * The daily drop (if any) and then the suggestions not at its place, capped at the response's
     * drop suggestion count (3 when it gives none). With no state yet, only the daily drop; an
     * empty list offers "add address" when the user has no favourites.
     */
    fun getFrequentDrops(dailyDrop: PlaceSuggestion?, state: DiscoveryState?): FrequentDropsResult? {
        val response = state?.searchResult
        if (dailyDrop == null && response == null) {
            return null
        }
        val result = FrequentDropsResult()
        val drops = ArrayList<FrequentDrop>()
        dailyDrop?.let { drops.add(toFrequentDrop(it)) }
        val cap = if (response != null && response.dropSuggestionCount != 0) response.dropSuggestionCount else 3
        response?.mFrequentDropsList?.forEach { suggestion ->
            if (drops.size < cap && !suggestion.isSameLocation(dailyDrop)) {
                drops.add(toFrequentDrop(suggestion))
            }
        }
        result.frequentDropsList = drops
        if (response != null && drops.isEmpty()) {
            result.isAddAdressEnabled = !response.hasFavourites
        }
        return result
    }

    private fun toFrequentDrop(place: PlaceSuggestion): FrequentDrop {
        return FrequentDrop().apply {
            id = place.id
            name = place.name
            address = place.address
            // A favourite shows its name alone; other named places show "name, address".
            displayAddress = when {
                place.isFavourite -> if (!place.name.isNullOrEmpty()) place.name else place.address ?: ""
                !place.name.isNullOrEmpty() -> place.name + ", " + (place.address ?: "")
                else -> place.address ?: ""
            }
            lat = place.lat
            lng = place.lng
            type = place.type
            placeId = place.placeId
            isFavourite = place.isFavourite
        }
    }

    override fun onCleared() {
        searchLive?.removeObserver(searchObserver)
        super.onCleared()
    }
}

/**
 * Builds the daily tab's [DiscoveryViewModel]; only ask it for that class.
 */
internal class DiscoveryViewModelFactory(
    private val servicesViewModel: ServicesViewModel,
    private val refreshLiveData: MutableLiveData<Boolean>,
    private val userProfile: UserProfile?,
    private val lastDrop: PlaceSuggestion?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DiscoveryViewModel(servicesViewModel, refreshLiveData, userProfile, lastDrop) as T
    }
}
