/*
 * Memberless interface: implementers gain a shared type but no methods to provide.
 */
package com.ixtatix.maps.navigation.interfaces

interface NavigationObserver
