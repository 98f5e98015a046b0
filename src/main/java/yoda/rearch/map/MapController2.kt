package yoda.rearch.map

/**
 * The location state of the map as a second controller hands it to the search screen.
 */
class MapController2 : MapLocationState()
