/*
 * Exposes two yes-or-no queries: whether started and whether any progress exists.
 */
package com.ixtatix.maps.navigation.interfaces

interface NavigationProgressSource {
    fun isStarted(): Boolean
    fun hasProgress(): Boolean
}
