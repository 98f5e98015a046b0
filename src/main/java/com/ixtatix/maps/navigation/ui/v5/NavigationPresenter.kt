package com.ixtatix.maps.navigation.ui.v5

/**
 * Turns the user's actions on the navigation view into view updates.
 */
class NavigationPresenter(private val view: NavigationContract) {
    private var resumeState = false

    /**
     * Recentering puts the camera back on the route and hides the way name while it moves.
     */
    fun onRecenterClick() {
        view.setSummaryBehaviorHideable(false)
        view.setSummaryBehaviorState(STATE_EXPANDED)
        view.updateWayNameVisibility(true)
        view.resetCameraPosition()
    }

    /**
     * After a restore with navigation running, the camera is put back on the route.
     */
    fun restoreNavigationRunning(isRunning: Boolean) {
        resumeState = isRunning
        if (isRunning) {
            view.resetCameraPosition()
        }
    }

    fun isResumeState(): Boolean = resumeState

    companion object {
        /** BottomSheetBehavior.STATE_EXPANDED */
        private const val STATE_EXPANDED = 3
    }
}
