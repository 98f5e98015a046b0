/*
 * Builds at most one weather card from the bound weather data. It also tells the data's listener
 * when weather text starts and stops being shown. bindContainer stores the data and getModels
 * rebuilds the list from it. The weatherShown flag persists across getModels calls, so each
 * callback fires only on a transition, not on every rebuild.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.WeatherContainerData
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard_
import yoda.utils.ObjectsUtils

class WeatherSectionController(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private var weatherData: WeatherContainerData? = null
    private var models: MutableList<EpoxyModel<*>> = ArrayList()
    /**
     * This flag records whether onDisplayText has been reported without a matching onAction since.
     */
    private var weatherShown: Boolean = false

    override fun onCreate() {}
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onDestroy() {}

    override fun getModels(): MutableList<EpoxyModel<*>> {
        models.clear()
        val listener = weatherData?.listener
        // Suppose four calls run in order: text present, text present, text absent, text absent.
        // They give onDisplayText with a card, a card with no callback, onAction with an empty
        // list, then nothing.
        weatherData?.weatherNotes?.weatherText?.let {
            if (!weatherShown) {
                listener?.onDisplayText(it)
                weatherShown = true
            }
            val uiModel = WeatherCard.UiModel()
            uiModel.weatherInfo = weatherData!!.weatherNotes
            uiModel.listener = weatherData!!.listener
            // The fixed stable id "weatherNote" keeps this single card's identity the same across
            // rebuilds.
            val card = WeatherCard_().stableId("weatherNote").uiModel(uiModel)
            models.add(card)
        } ?: kotlin.run {
            if (weatherShown) {
                listener?.onAction()
                weatherShown = false
            }
        }
        return models
    }

    override fun bindContainer(data: ContainerData?) {
        // Null or other container types are ignored, so the last weather data stays bound and
        // keeps producing the same card.
        if (ObjectsUtils.isNonNull(data) && data is WeatherContainerData) {
            weatherData = data
        }
    }
}
