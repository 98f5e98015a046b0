/*
 * Declares what the track-ride screen needs from its host: closing, a context that may be null,
 * the action navigator and a fragment manager.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import androidx.fragment.app.FragmentManager
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator.TrackRideActionListener

interface TrackRideHost {

    fun close()

    fun getContext(): Context?

    fun getNavigator(): TrackRideActionListener

    fun getFragmentManager(): FragmentManager
}
