package yoda.rearch.core.rideservice.snaplocation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.search.SearchLocationType
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.snaplocation.SnapLocationResult

/**
 * The snap points shown on the search map (markers titled with the point's id) and the one the
 * user picked, as a location ([getSnapLocationLiveData]).
 */
class CameraViewModel(private val servicesViewModel: ServicesViewModel?) : ViewModel() {
    private val snapLocation = MutableLiveData<LocationData?>()
    private var snapPoints: List<SnapLocationResult> = emptyList()
    private var selectedId: Int? = null

    fun setSnapPoints(points: List<SnapLocationResult>?) {
        snapPoints = points ?: emptyList()
    }

    fun getSnapPoints(): List<SnapLocationResult> = snapPoints

    /** Selects the point whose marker has the title [markerTitle] (the point's id). */
    fun selectSnap(markerTitle: String?) {
        selectedId = markerTitle?.toIntOrNull()
    }

    fun selectedMarkerId(): Int? = selectedId

    /** The location of the point whose marker has the title [markerTitle]. */
    fun getSnapLocation(markerTitle: String?): LocationData? {
        val id = markerTitle?.toIntOrNull() ?: return null
        val point = snapPoints.firstOrNull { it.id == id } ?: return null
        return createSnapLocation(LatLng(point.lat, point.lng), point.label, point.address)
    }

    fun createSnapLocation(latLng: LatLng?, label: String?, address: String?): LocationData {
        val location = LocationData(address, latLng, label, false, SearchLocationType.SNAP_TO_ROAD)
        location.isSnappedLocation = true
        return location
    }

    fun getSnapLocationLiveData(): MutableLiveData<LocationData?> = snapLocation

    fun setSnapLocation(location: LocationData?) {
        snapLocation.value = location
    }
}
