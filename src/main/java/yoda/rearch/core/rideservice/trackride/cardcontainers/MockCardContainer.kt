/*
 * Epoxy controller that always returns exactly one MockCard model with id "mock". It ignores any
 * bound data and does nothing on lifecycle events.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cards.MockCard_

class MockCardContainer(owner: LifecycleOwner) : LifecycleEpoxyController(owner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        val card = MockCard_().id("mock")
        cards.add(card)
        return cards
    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    /**
     * Bound data has no effect on the card produced.
     */
    override fun bindContainer(data: ContainerData?) {

    }
}
