/*
 * Always yields one card with id "mock", whatever data is bound, since bindData discards its
 * argument and getModels builds the card unconditionally.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData

import yoda.rearch.core.rideservice.trackride.cards.MockCard_

class MockContainer(
    owner: LifecycleOwner
) : Container(owner) {

    private val models: MutableList<EpoxyModel<*>> = ArrayList()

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


    override fun bindData(data: ContainerData?) {
    }

    override fun getModels(): MutableList<EpoxyModel<*>> {
        // Clearing before adding keeps the list at exactly one card however often getModels runs.
        models.clear()
        val mockCard = MockCard_()
            .id("mock")
        models.add(mockCard)

        return models
    }

}
