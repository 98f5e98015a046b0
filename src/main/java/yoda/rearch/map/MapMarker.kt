package yoda.rearch.map

import android.view.View
import com.google.android.m4b.maps.model.LatLng

/**
 * A marker view on the map, made by [MapController.addMarker] from [MarkerOptions2]. Calls reach
 * the view once the map has drawn it ([controller]); the position is kept either way.
 */
class MapMarker(val options: MarkerOptions2, val controller: MarkerViewController?) {
    var title: String? = null
    var position: LatLng? = options.position
        private set
    var removed: Boolean = false
        private set
    private var clickListener: ((View) -> Unit)? = null

    fun setPosition(latLng: LatLng?) {
        position = latLng
        controller?.setPosition(latLng)
    }

    fun setClickListener(listener: (View) -> Unit) {
        clickListener = listener
        controller?.provideView { view -> view.setOnClickListener { listener(it) } }
    }

    /** Runs [action] on the marker's view, if the map has drawn it. */
    fun applyToView(action: (View) -> Unit) {
        controller?.provideView { view -> action(view) }
    }

    fun remove() {
        removed = true
        controller?.fireTimeout()
    }
}
