/*
 * A process-wide singleton that ties one MapView's loading events to one NavigationCallback. start
 * stores both references and then, depending on the progress source, either reports an error or
 * attaches four listeners that turn map events into callback methods. reset detaches those
 * listeners and clears both references. removeListeners acts only on the currently stored view, so
 * listeners stay on any view that was replaced by another start without a reset.
 */
package com.ixtatix.maps.navigation.v5.navigation

import com.mapbox.mapboxsdk.maps.MapView
import com.ixtatix.maps.navigation.interfaces.NavigationCallback
import com.ixtatix.maps.navigation.interfaces.NavigationProgressSource

object MapLoadingController {
    private var loadingCallback: NavigationCallback? = null
    private var mapView: MapView? = null

    /**
     * The listeners are kept as fields so the same instances can be passed to both the add and the
     * remove calls.
     */
    private val styleLoadingStartedListener = MapView.OnWillStartLoadingMapListener { notifyStyleLoadingStarted() }
    private val styleLoadedListener = MapView.OnDidFinishLoadingStyleListener { notifyStyleLoaded() }
    private val loadFailureListener = MapView.OnDidFailLoadingMapListener { notifyLoadFailure(it) }
    private val renderFinishedListener = MapView.OnDidFinishLoadingMapListener { notifyRenderingFinished() }

    private fun notifyLoadFailure(error: String) {
        loadingCallback?.onError(error)
    }

    private fun notifyRenderingFinished() {
        loadingCallback?.onNavigationStarted()
    }

    /**
     * One style-loaded event produces two callbacks, in this order: with MapLoadTimingCallback,
     * the first reports style loading finished and the second starts the rendering timer.
     */
    private fun notifyStyleLoaded() {
        loadingCallback?.onRouteComplete()
        loadingCallback?.onArrival()
    }

    private fun notifyStyleLoadingStarted() {
        loadingCallback?.onNavigationStopped()
    }

    private fun checkAndRegister(deviceStatus: NavigationProgressSource) {
        // When the source is not started, only an error is sent and no listeners are attached.
        if (!deviceStatus.isStarted()) {
            loadingCallback?.onError("LOCATION_PERMISSION_NOT_GRANTED")
        } else {
            // A missing-progress error does not stop registration, so the callback can get onError
            // and then later load events.
            if (!deviceStatus.hasProgress()) {
                loadingCallback?.onError("INTERNET_NOT_AVAILABLE")
            }
            // Listeners are attached only once location permission is granted
            mapView?.addOnWillStartLoadingMapListener(styleLoadingStartedListener)
            mapView?.addOnDidFinishLoadingStyleListener(styleLoadedListener)
            mapView?.addOnDidFailLoadingMapListener(loadFailureListener)
            mapView?.addOnDidFinishLoadingMapListener(renderFinishedListener)
        }
    }

    private fun removeListeners() {
        mapView?.removeOnWillStartLoadingMapListener(styleLoadingStartedListener)
        mapView?.removeOnDidFinishLoadingStyleListener(styleLoadedListener)
        mapView?.removeOnDidFailLoadingMapListener(loadFailureListener)
        mapView?.removeOnDidFinishLoadingMapListener(renderFinishedListener)
    }

    fun reset() {
        // Listeners are removed before mapView is cleared, because removeListeners needs the
        // stored view; doing it in the reverse order would leave them attached.
        removeListeners()
        loadingCallback = null
        mapView = null
    }

    fun start(olaMapLoadingCallback: NavigationCallback?,
              mapView: MapView?,
              context: NavigationProgressSource
    ) {
        // Both fields are set before checkAndRegister, which reads them. With a null mapView,
        // errors are still reported but no listeners are attached.
        this.loadingCallback = olaMapLoadingCallback
        this.mapView = mapView
        checkAndRegister(context)
    }
}
