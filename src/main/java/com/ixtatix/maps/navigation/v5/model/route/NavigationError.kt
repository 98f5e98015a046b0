package com.ixtatix.maps.navigation.v5.model.route

import com.ixtatix.maps.navigation.v5.utils.NavigationEnums

/**
 * A navigation failure, with its message.
 */
data class NavigationError(val errorType: NavigationEnums.ErrorType) {
    val errorMessage: String
        get() = errorType.errorMessage
}
