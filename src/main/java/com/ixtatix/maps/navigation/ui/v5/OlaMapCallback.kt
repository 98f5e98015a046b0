package com.ixtatix.maps.navigation.ui.v5

/**
 * The callback a host of the map view implements to learn when the map is ready.
 */
interface OlaMapCallback : MapStatusCallback
