/*
 * Converts a track response into branding view-model data, first saving its GMT timestamp in a
 * file-level variable that each call overwrites.
 */
package yoda.rearch.core.rideservice.trackride.branding

import yoda.rearch.models.track.TrackResponseModel

private var lastResponseTimestamp: Long = 0

fun TrackResponseModel.toBrandingState(): BrandingViewModel.BrandingViewModelData {
    recordResponseTimestamp(this)
    // The last argument is inverted: it is true when the driver location was not updated.
    val brandingState = BrandingViewModel.BrandingViewModelData(
        bookingDetails?.bookingState,
        responseTimestampInGMT,
        inTripMessages,
        !isDriverLocationUpdated
    )
    return brandingState
}

internal fun recordResponseTimestamp(trackResponseModel: TrackResponseModel) {
    lastResponseTimestamp = trackResponseModel.responseTimestampInGMT
}
