package yoda.rearch.core.rideservice.search

import androidx.fragment.app.Fragment
import yoda.rearch.core.rideservice.ServicesViewModel

/**
 * The sheet of the search screen when it was opened from discovery: [refresh] re-reads the
 * screen's arguments (the screen to return to), [dismiss] ends it.
 */
class DiscoveryArgs(
        private var nextScreen: String?,
        private val fragment: Fragment,
        private val servicesViewModel: ServicesViewModel
) {
    var isActive: Boolean = true
        private set

    fun getNextScreen(): String? = nextScreen

    fun refresh() {
        if (!isActive) return
        nextScreen = fragment.arguments?.getString("next_screen", nextScreen) ?: nextScreen
    }

    fun dismiss() {
        isActive = false
    }
}
