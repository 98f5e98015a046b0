package yoda.rearch.core.rideservice.search

/**
 * Actions on the rows and buttons of the search screen's lists: the current location row, "locate
 * on map", skipping the destination, the information row, the focus of the search field and the
 * zone pickup point list.
 */
interface SearchItemListener {
    fun onCurrentLocationClicked()
    fun onLocateOnMapClicked()
    fun onSkipDestinationClicked()
    fun onUserInformationConfirmed()
    fun setSearchFocus(focus: Boolean)

    /** A pickup point of the zone list was chosen; [moveMap] when the map should follow. */
    fun onZoneSelected(position: Int, fromPosition: Int, moveMap: Boolean)
}
