/*
 * Renders a trip detail header row through Epoxy. bindContainer stores the incoming
 * TripDetailsData, and getModels rebuilds its model list from that data. All lifecycle hooks are
 * no-ops.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.utils.ObjectsUtils

class TripDetailsController(lifecycleOwner: LifecycleOwner) :
    LifecycleEpoxyController(lifecycleOwner) {
    override fun onStart() = Unit
    override fun onResume() = Unit

    override fun onCreate() = Unit
    override fun onPause() = Unit
    override fun onStop() = Unit
    override fun onDestroy() = Unit

    private var containerData: TripDetailsData? = null
    /**
     * Reused between builds; getModels clears it first, so entries never pile up.
     */
    private val models = mutableListOf<EpoxyModel<*>>()
    override fun getModels(): MutableList<out EpoxyModel<*>> {
        models.clear()
        // Without bound data or without a header, the list comes back empty; otherwise it holds
        // exactly one TripDetailView model.
        containerData?.tripDetails?.header?.let {
            TripDetailView.UiModel(
                it, containerData!!.listener
            ).also { uiModel ->
                TripDetailView_().apply {
                    setSubtitle("tripdetailview")
                    setUiModelData(uiModel)
                }.let { models.add(it) }
            }
        }
        return models
    }

    override fun bindContainer(data: ContainerData?) {
        // Input that is null or not a TripDetailsData is ignored, and the previously bound data is
        // kept.
        if (ObjectsUtils.isNonNull(data) && data is TripDetailsData) {
            containerData = data
        }
    }
}
