/*
 * Epoxy model that renders a header, an optional subheader and a two-column grid of vehicle stats.
 * Each bind replaces the grid's layout manager, adapter and decorations, so rebinding a recycled
 * holder does not stack dividers or spacing. The holder's bindView must have set the binding
 * first.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.SectionHeaderBinding
import daltetia.ItemDividerDecoration
import yoda.rearch.core.rideservice.trackride.GridSpacingDecoration
import yoda.rearch.core.rideservice.trackride.VehicleStatsAdapter
import yoda.rearch.models.track.TrackResponseModel

abstract class VehicleStatCard : EpoxyModelWithHolder<VehicleStatCard.VehicleStatHolder>() {
    var uiModel: UiModel? = null

    override fun bind(holder: VehicleStatHolder) {
        val uiModel = uiModel ?: return
        // A null stats list skips the whole bind, so the title and subtitle are not set either.
        val vehicleStats = uiModel.vehicleStats ?: return

        with(holder.binding) {
            recyclerView.apply {
                // Span count 2 here matches the column count passed to GridSpacingDecoration
                // below.
                layoutManager = GridLayoutManager(context, 2)
                adapter = VehicleStatsAdapter(vehicleStats)
                // Clear decorations from a previous bind before adding them again
                while (itemDecorationCount > 0) removeItemDecorationAt(0)
                addItemDecoration(ItemDividerDecoration(context, DividerItemDecoration.HORIZONTAL))
                addItemDecoration(ItemDividerDecoration(context, DividerItemDecoration.VERTICAL))
                addItemDecoration(GridSpacingDecoration(context.resources.getDimensionPixelSize(R.dimen.margin_16), 2))
            }
            headerTv.text = uiModel.title
            // GONE rather than INVISIBLE, so a blank or null subtitle takes no layout space.
            if (uiModel.subTitle.isNullOrBlank()) {
                subHeaderTv.visibility = View.GONE
            } else {
                subHeaderTv.visibility = View.VISIBLE
                subHeaderTv.text = uiModel.subTitle
            }
        }
    }

    inner class VehicleStatHolder : EpoxyHolder() {
        lateinit var binding: SectionHeaderBinding

        override fun bindView(itemView: View) {
            binding = SectionHeaderBinding.bind(itemView)
        }
    }

    class UiModel {
        var vehicleStats: List<TrackResponseModel.VehicleStats>? = null
        /**
         * Defaults to empty, so the header is blank when no title is set.
         */
        var title: String = ""
        var subTitle: String? = null
    }
}
