package com.ixtatix.maps.navigation.v5.utils

/**
 * Kinds of navigation failure, each with the message reported for it.
 */
object NavigationEnums {
    enum class ErrorType(val errorMessage: String) {
        INVALID_ROUTE_DATA("Invalid route data"),
        LOCATION_PERMISSION_DENIED("Location permission not granted"),
        LOCATION_SERVICE_OFF("Location service is off"),
    }

    enum class NavigationError(val errorMessage: String) {
        ROUTE_NOT_FOUND("Route not found"),
        REROUTE_FAILED("Rerouting failed"),
        INVALID_ROUTE_DATA("Invalid route data"),
    }
}
