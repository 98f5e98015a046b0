package yoda.rearch.map

import androidx.lifecycle.LiveData
import com.google.android.m4b.maps.model.m_2
import yoda.rearch.category.core.ui.PolylineData

/**
 * A route polyline on the map: [updatePath] redraws it along a new encoded path.
 */
class PolylineController(private val mapController: MapController, private var data: PolylineData) {
    var polyline: LiveData<m_2>? = null
        private set

    fun draw(): PolylineController {
        polyline = mapController.addPolyline(data.selectedOptions(data.encodedPath))
        return this
    }

    fun updatePath(encodedPath: String) {
        data = data.copy(encodedPath = encodedPath)
        draw()
    }
}
