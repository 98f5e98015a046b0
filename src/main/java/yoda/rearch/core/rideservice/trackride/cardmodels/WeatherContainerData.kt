/*
 * Carries optional weather notes and a weather listener as an immutable ContainerData. It can only
 * be built through the nested Builder because the constructor is private.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard
import yoda.rearch.models.track.TrackResponseModel

class WeatherContainerData private constructor(val weatherNotes: TrackResponseModel.WeatherNotes?, val listener: WeatherCard.WeatherListener?) : ContainerData() {

    class Builder {
        private var listener: WeatherCard.WeatherListener? = null
        private var weatherNotes: TrackResponseModel.WeatherNotes? = null

        fun setListener(listener: WeatherCard.WeatherListener) = apply { this.listener = listener }

        fun setWeatherNotes(weatherNotes: TrackResponseModel.WeatherNotes?) = apply { this.weatherNotes = weatherNotes }

        /**
         * Each call creates a new instance from the builder's current values, and any value never
         * set stays null.
         */
        fun build() = WeatherContainerData(weatherNotes, listener)
    }
}
