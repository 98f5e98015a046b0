package yoda.rearch.core.rideservice.api.base

/**
 * Marker interface for API services.
 */
interface BaseApi
