/*
 * Epoxy model that shows a ride's action buttons in a nested RecyclerView, with each holder owning
 * its own ActionAdapter. bind hands the model's actions to that adapter, and when uiModel is null
 * the adapter keeps its previous list.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.RecyclerViewBinding
import daltetia.search.track.actionbuttons.ActionButtonGenerator

abstract class ActionsCard: EpoxyModelWithHolder<ActionsCard.ActionsCardHolder>() {
    var uiModel: UiModel? = null

    override fun bind(holder: ActionsCardHolder) {
        uiModel?.let {
            // The cast throws unless actions is an ArrayList at runtime.
            holder.adapter.setList(it.actions as ArrayList)
        }
    }

    inner class ActionsCardHolder : EpoxyHolder() {
        lateinit var binding: RecyclerViewBinding
        val adapter = ActionAdapter()

        override fun bindView(itemView: View) {
            binding = RecyclerViewBinding.bind(itemView)
            binding.recyclerView.adapter = adapter
        }
    }

    data class UiModel(val actions: List<ActionButtonGenerator.ActionItem>)
}
