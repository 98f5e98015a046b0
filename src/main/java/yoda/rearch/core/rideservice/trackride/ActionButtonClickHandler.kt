/*
 * Turns track-ride button presses into actions sent to an optional listener, packing any data the
 * action needs into a Bundle. Each entry point is @JvmStatic on the companion, so Java callers can
 * reach it without an instance. A null listener makes every call a no-op, and share and support
 * also send nothing when their input is null.
 */
package yoda.rearch.core.rideservice.trackride

import android.os.Bundle
import yoda.rearch.models.track.TrackResponseModel

internal class ActionButtonClickHandler {

    companion object {

        @JvmStatic
        fun cancelRide(navigationHandler: TrackRideNavigator.TrackRideActionListener?) {
            navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.CANCEL_RIDE, null)
        }

        @JvmStatic
        fun share(shareRideText: String?, navigationHandler: TrackRideNavigator.TrackRideActionListener?) {
            // Without share text no SHARE action is sent at all, rather than one with an empty
            // Bundle.
            shareRideText?.let {
                val arg = Bundle().apply {
                    putString("share_text", it)
                }

                navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.SHARE, arg)
            }
        }

        @JvmStatic
        fun support(bookingDetails: TrackResponseModel.BookingDetail?, navigationHandler: TrackRideNavigator.TrackRideActionListener?) {
            // The Bundle holds the booking id under "booking_id" and the category id under
            // "brand".
            bookingDetails?.let {
                val endRideArgs = Bundle().apply {
                    putString("booking_id", it.bookingId)
                    putString("brand", it.categoryId)
                }

                navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.SUPPORT, endRideArgs)
            }
        }

    }
}
