package yoda.olaone.discovery.rentals

import yoda.analytics.Analytics

/**
 * Analytics events of the olaone rental tab.
 */
object OneRentalEventTracker {

    fun trackRetryClicked() {
        Analytics.trackSimpleEvent("rental_discovery_retry_clicked")
    }

    fun trackFailureShown() {
        Analytics.trackSimpleEvent("rental_discovery_failure_shown")
    }

    /** The package list was shown with this many packages. */
    fun trackPackagesLoaded(count: Int) {
        Analytics.logEvent("rental_discovery_packages_loaded", hashMapOf("count" to count.toString()))
    }
}
