/*
 * Supplies an Epoxy list holding at most one HelpAndCancelView model. bindContainer stores the
 * data and the visibility flag. getModels rebuilds the list from that stored state and hides the
 * cancel option while the state is "IN_PROGRESS". The lifecycle callbacks do nothing.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.HelpAndCancelContainerData
import yoda.utils.ObjectsUtils

class HelpAndCancelContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner){

    private var visible = false
    private var containerData: HelpAndCancelContainerData?= null
    /**
     * This one list is reused and cleared on each getModels call, so what it returns reflects only
     * the current state.
     */
    private val models = ArrayList<EpoxyModel<*>>()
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

    override fun getModels(): MutableList<out EpoxyModel<*>> {
        models.clear()
        if(visible){
            containerData?.let {
                val helpAndCancelUiModel = HelpAndCancelView.UiModel(it.listener)
                val helpAndCancelView = HelpAndCancelView_()
                helpAndCancelView.setTitle("helpAndCancelView")
                // The comparison is exact and case-sensitive, so "in_progress" still leaves cancel
                // visible.
                if(it.state == "IN_PROGRESS"){
                    helpAndCancelUiModel.isCancelVisible = false
                }
                helpAndCancelView.uiModelData(helpAndCancelUiModel)
                models.add(helpAndCancelView)
            }
        }
        return models
    }

    override fun bindContainer(data: ContainerData?) {
        // Null data or data of another type is ignored, and the earlier visibility and data are
        // kept.
        if(ObjectsUtils.isNonNull(data) && data is HelpAndCancelContainerData){
            visible = data.trackRideTemplate
            containerData = data
        }
    }

}
