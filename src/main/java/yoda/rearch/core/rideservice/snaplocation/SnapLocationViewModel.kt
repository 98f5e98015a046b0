/*
 * Holds the state of snap-to-road pickup selection. requestSnapToRoad fetches snap points into
 * snapResult, onSnapResultsLoaded applies the first result once per request, and selectMarker
 * switches the pickup to a tapped snap marker. Every pickup change goes through setPickupLocation,
 * which pushes the location to the RideServiceViewModel, wraps it in an Event in locationResource,
 * and asks for an address suggestion when the address is empty. snapType is shared state: it is
 * set from the chosen result before buildLocationData reads it to pick the pickup type.
 */
package yoda.rearch.core.rideservice.snaplocation

import androidx.lifecycle.MutableLiveData
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.models.snaplocation.SnapLocationResponse
import yoda.rearch.models.snaplocation.SnapLocationResult
import yoda.utils.ObjectsUtils

class SnapLocationViewModel(private val serviceVM: RideServiceViewModel) : OlaViewModel() {

    /**
     * Set by requestSnapToRoad and cleared by the first non-empty onSnapResultsLoaded, so one
     * request applies at most one automatic snap.
     */
    private var awaitingSnap: Boolean = false
    /**
     * Last snap type chosen. An empty value makes parsePickupType return CURRENT.
     */
    private var snapType: String = ""
    private val repository by lazy { SnapLocationRepository() }
    private var snapResult = MutableLiveData<Resource<SnapLocationResponse, HttpsErrorCodes?>>()
    private val locationResource = MutableLiveData<Event<LocationData?>>()
    private var locationData = MutableLiveData<LocationData?>()
    /**
     * -1 means no snap marker is selected.
     */
    private var selectedIndex = -1
    private var autoSnapEnabled = false

    fun getResultStatus() = snapResult.value?.state

    fun getSnapResultLiveData() = snapResult

    fun getSnapLocationResults(): List<SnapLocationResult>? {
        return snapResult.value?.data?.results
    }

    fun selectMarker(markerId: String) {
        // The marker id must be numeric; toInt throws NumberFormatException otherwise.
        selectedIndex = markerId.toInt()
        locationResource.value
            ?.peekContent()?.let {
            // A tapped marker changes the pickup only when the current pickup is itself a snapped
            // location.
            if (it.isSnappedLocation) {
                findSnapLocationByMarker(markerId)?.let {
                    setPickupLocation(it)
                }
            }
        }
    }

     /**
      * Scans all results without stopping, so if several share the id, the last one wins. A match
      * also overwrites snapType as a side effect.
      */
     fun findSnapLocationByMarker(markerId: String): LocationData? {
        var locationData: LocationData? = null
        if (getSnapLocationResults() != null && getSnapLocationResults()!!.isNotEmpty())
            for (location: SnapLocationResult in getSnapLocationResults()!!) {
                if (markerId == location.id.toString()) {
                    snapType = location.snapType
                    locationData = buildLocationData(
                        LatLng(location.lat, location.lng),
                        location.address,
                        location.address
                    )
                }
            }
        return locationData
    }

    fun getSelectedIndex() = selectedIndex

    fun resetSelectedIndex() {
        selectedIndex = -1
    }

    fun getTooltipLabel() = snapResult.value?.data?.tooltipLabel

    fun getLocationData() = locationData

    fun requestSnapToRoad(pickupLatLng: LatLng, source: String) {
        awaitingSnap = true
        // For example, 12.97,77.59 becomes the query value "12.97,77.59".
        val latlang = pickupLatLng.latitude.toString() + "," + pickupLatLng.longitude
        val params: HashMap<String, String> =
            hashMapOf("latlng" to latlang, "source_screen" to source)
        DiscoveryAnalytics.trackSnapRequested(pickupLatLng)
        // Each call adds a new observer on a fresh repository LiveData and copies every state,
        // loading included, into snapResult.
        repository.fetchSnapLocation(params)
            .observe(
                this,
                object : androidx.lifecycle.Observer<
                        Resource<SnapLocationResponse, HttpsErrorCodes?>?> {
                    override fun onChanged(value: Resource<SnapLocationResponse, HttpsErrorCodes?>?) {
                        value?.let {
                            snapResult.setValue(value)
                            // Analytics are sent only for the final success or failure, not for
                            // the loading state.
                            if (value.state != "LOADING") {
                                DiscoveryAnalytics.trackSnapResponseReceived(value.data.toString())
                            }
                        }
                    }
                })
    }


    fun onSnapResultsLoaded(snapLocationResults: List<SnapLocationResult>) {
        // Empty results or a call without a pending request leave the pickup unchanged.
        if (snapLocationResults.isNotEmpty() && awaitingSnap) {
            awaitingSnap=false
            // snapType is assigned before buildLocationData, which reads it for the pickup type.
            snapType = snapLocationResults[0].snapType
            setPickupLocation(
                buildLocationData(
                    LatLng(snapLocationResults[0].lat, snapLocationResults[0].lng),
                    snapLocationResults[0].address,
                    snapLocationResults[0].address
                )
            )
            serviceVM.setSnapAddress(snapLocationResults[0].snapType)
        }
    }

    /**
     * The pickup type comes from the current snapType, not from any argument. An empty label
     * becomes null, and the address is passed as given.
     */
    fun buildLocationData(latLng: LatLng, label: String?, address: String?): LocationData {
        return LocationData(
            address,
            latLng,
            "",
            false,
            SnapLocationHelper.parsePickupType(snapType),
            if (ObjectsUtils.isNotEmpty(label)) label else null,
            true
        )
    }


    /**
     * A null, zero or negative zoom returns 0.0; for example, 16.0 is returned unchanged.
     */
    fun getZoom() = snapResult.value?.data?.zoom?.takeIf { it > 0 } ?: 0.0

    fun isAutoSnapEnabled() = autoSnapEnabled

    fun setAutoSnapEnabled(b: Boolean) {
        autoSnapEnabled = b
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * The user confirmed the pickup with the snap point at this index selected; it stays the
     * selected index.
     */
    fun onSnapConfirmed(index: Int) {
        selectedIndex = index
    }

    fun setPickupLocation(locationData: LocationData) {
        // A null or empty address triggers a suggestion lookup; the location is still published
        // below either way.
        if (locationData.address.isNullOrEmpty()) {
            loadSuggestions(locationData)
        }
        serviceVM.getSnapLocation().setValue(locationData)
        // Wrapped in Event so consumers can handle each pickup change once, while selectMarker
        // still reads it through peekContent.
        locationResource.setValue(Event<LocationData?>(locationData))

    }

    private fun loadSuggestions(locationData: LocationData) {
        // This replaces the LiveData object itself, so a reference taken earlier from
        // getLocationData still points to the old instance.
        this.locationData = serviceVM.querySuggestedAddress(locationData.latLng)
    }
}
