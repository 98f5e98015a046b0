/*
 * Turns bound weather data into at most one Epoxy card and tells the data's listener when that
 * card starts or stops being produced. bindData stores the data, and each getModels call rebuilds
 * the list from it. The cardShown flag persists between calls, so the show and hide events fire
 * only on a change.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData

import yoda.rearch.core.rideservice.trackride.cardmodels.WeatherContainerData
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard_
import yoda.utils.ObjectsUtils

class WeatherContainer(lifecycleOwner: LifecycleOwner) : Container(lifecycleOwner) {
    private var weatherData: WeatherContainerData? = null
    /**
     * Set after onWeatherShown fires and cleared after onWeatherHidden; weather text present,
     * present, then absent gives one shown call, two cards and one hidden call.
     */
    private var cardShown = false

    private val models: MutableList<EpoxyModel<*>> = ArrayList()

    override fun bindData(data: ContainerData?) {
        if (ObjectsUtils.isNonNull(data) && data is WeatherContainerData) {
            weatherData = data
        }
    }

    override fun getModels(): List<EpoxyModel<*>> {
        // The same list is cleared and returned on each call, so a caller holding it sees it
        // change on the next call.
        models.clear()
        val listener = weatherData?.weatherListener
        // The listener hears once when the card appears and once when it goes away.
        weatherData?.weather?.weatherText?.let {
            if (!cardShown) {
                listener?.onWeatherShown(it)
                cardShown = true
            }
            val uiModel = WeatherCard.UiModel()
            // weatherData is non-null here, since the chain above only reaches this block when
            // weatherText is non-null.
            uiModel.weather = weatherData!!.weather
            uiModel.listener = weatherData!!.weatherListener
            val model = WeatherCard_()
                .id("weatherNote")
                .uiModel(uiModel)
            models.add(model)
        } ?: run {
            if (cardShown) {
                listener?.onWeatherHidden()
                cardShown = false
            }
        }
        return models
    }

    override fun onCreate() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }
}
