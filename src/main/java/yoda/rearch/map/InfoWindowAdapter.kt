package yoda.rearch.map

/**
 * Handed to a tooltip view provider of [MarkerOptions2]: where the tooltip of a marker sits.
 */
class InfoWindowAdapter(val state: InfoWindowState?)
