/*
 * Carries a template flag, a state string and a listener for a help-and-cancel view as public
 * ContainerData, which can be built directly or through its Builder.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.HelpAndCancelView

class HelpAndCancelContainerData(
    val trackRideTemplate: Boolean,
    val state: String,
    val listener: HelpAndCancelView.Listener?
) : ContainerData() {

    class Builder {
        /**
         * Unset builder values fall back to false, an empty state string and a null listener, so
         * build works without any prior setter call.
         */
        private var trackRideTemplate = false
        private var listener: HelpAndCancelView.Listener? = null
        private var state: String = ""

        fun setTrackRideTemplate(trackRideTemplate: Boolean): Builder {
            this.trackRideTemplate = trackRideTemplate
            return this
        }

        fun setListener(listener: HelpAndCancelView.Listener?): Builder {
            this.listener = listener
            return this
        }

        fun setState(state: String): Builder {
            this.state = state
            return this
        }

        fun build() = HelpAndCancelContainerData(trackRideTemplate, state, listener)
    }
}
