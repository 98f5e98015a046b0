package yoda.rearch.core

import androidx.lifecycle.ViewModel

/**
 * State of the pickup review on the map.
 */
class PickupReviewViewModel : ViewModel() {
    /** Turns the pickup review on the map on or off. */
    class Event(val enabled: Boolean)
}
