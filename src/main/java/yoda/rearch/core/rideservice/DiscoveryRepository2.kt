/*
 * Holds a RideApi service as discoveryApiService and declares no members.
 */
package yoda.rearch.core.rideservice

import yoda.rearch.core.rideservice.api.RideApi

class DiscoveryRepository2(private val discoveryApiService: RideApi)
