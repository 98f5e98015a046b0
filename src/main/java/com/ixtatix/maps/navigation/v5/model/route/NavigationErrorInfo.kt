/*
 * Immutable data holder for a single NavigationError value, with generated equals and copy.
 */
package com.ixtatix.maps.navigation.v5.model.route

import com.ixtatix.maps.navigation.v5.utils.NavigationEnums

data class NavigationErrorInfo(val navigationErrors: NavigationEnums.NavigationError)
