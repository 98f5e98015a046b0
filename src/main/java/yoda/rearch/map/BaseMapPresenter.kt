/*
 * Creates a map fragment of the chosen kind, can place it in a layout container, and wraps it in a
 * presenter. The Builder gathers settings through chained setters. build() fills in a default
 * location and zoom when they are missing, creates the fragment, and attaches the marker info
 * adapter only for the Google kind. It then commits a replace transaction if a fragment manager
 * was given. The presenter works out the map kind from the fragment's runtime class and sends
 * refresh and zoom calls to the matching fragment type.
 */
package yoda.rearch.map

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.map.OlaMapFragment as MapFragment
import yoda.rearch.olamap.NewOlaMapFragment

public class BaseMapPresenter private constructor(fragment: Fragment) {
    private val fragment: Fragment
    public class Builder {
        private var activity: FragmentActivity? = null
        private var fragmentManager: FragmentManager? = null
        private var containerId: Int = 0
        private var mapFragment: Fragment? = null
        private var location: LatLng? = null
        private var zoom: Float? = null
        private var listener: MarkerInfoAdapter? = null
        private var mapType: MapType = MapType.GOOGLE_MAP
        public fun setActivity(activity: FragmentActivity): Builder {
            this.activity = activity
            return this
        }

        public fun setContainer(supportFragmentManager: FragmentManager, containerLayoutId: Int): Builder {
            this.fragmentManager = supportFragmentManager
            this.containerId = containerLayoutId
            return this
        }

        public fun setLocation(loc: LatLng): Builder {
            this.location = loc
            return this
        }

        public fun setZoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        public fun setListener(listener: MarkerInfoAdapter): Builder {
            this.listener = listener
            return this
        }

        public fun setMapType(type: MapType): Builder {
            this.mapType = type
            return this
        }

        private fun createFragment(type: MapType): Fragment {
            return when (type) {
                // The non-null assertions depend on build() having set defaults first; calling
                // this with a null location or zoom would throw.
                MapType.GOOGLE_MAP -> MapFragment.newInstance(location!!, zoom!!, true)
                MapType.OLA_MAP -> NewOlaMapFragment.newInstance(location!!, zoom!!)
            }
        }

        public fun build(): BaseMapPresenter {
            if (location == null) {
                // This default is used only when setLocation was never called, so a caller's value
                // always wins.
                location = LatLng(13.435107, 77.5646793)
            }
            if (zoom == null) {
                zoom = 6.0f
            }
            // The fragment is created only after the defaults are settled, so createFragment never
            // sees nulls.
            mapFragment = createFragment(mapType)
            // The adapter is set only on the Google fragment; for OLA_MAP any listener passed to
            // the builder is ignored. It may also be null if setListener was not called.
            if (mapType == MapType.GOOGLE_MAP) {
                (mapFragment as MapFragment).infoWindowAdapter = listener
            }
            // Without setContainer the fragment is still created and returned inside the
            // presenter, but it is not added anywhere, so the caller must place it.
            fragmentManager?.let { fm ->
                val transaction = fm.beginTransaction()
                // replace removes whatever fragment the container already holds; commit schedules
                // the change rather than applying it at once.
                transaction?.replace(containerId, mapFragment!!)?.commit()
            }
            return BaseMapPresenter(mapFragment!!)
        }
    }
    init {
        this.fragment = fragment
    }

    public fun refreshMap(): Unit {
        // Refresh clears the Google map fragment; for other types this does nothing.
        val mapFragment = (fragment as? MapFragment)
        mapFragment?.clearMap()
    }

    /**
     * Any fragment that is not the Google map fragment is reported as OLA_MAP.
     */
    public fun getMapType(): MapType {
        return if (fragment is MapFragment) MapType.GOOGLE_MAP else MapType.OLA_MAP
    }

    /**
     * Each branch casts to the type that getMapType matched, so the zoom comes from whichever
     * fragment build created.
     */
    public fun getZoom(): Float {
        return if (getMapType() == MapType.GOOGLE_MAP) {
            (fragment as MapFragment).getZoomLevel()
        } else {
            (fragment as NewOlaMapFragment).currentZoom()
        }
    }
}
