/*
 * Declares no endpoints; it only provides a BaseApi type, so safeCall applies.
 */
package yoda.rearch.core.rideservice.api

import yoda.rearch.core.rideservice.api.base.BaseApi

interface RideApi : BaseApi
