/*
 * An Epoxy model that shows the in-ride engagement card inside a row backed by a ComposeView.
 * bindView creates the holder's binding, and bind then sets Compose content on it. Content is set
 * only when uiModel is non-null. The card itself is drawn from the engagement store alone.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.composeui.models.track.ExpandedStateCta
import com.lorvinor.composeui.models.track.ExpandedStatePrompt
import com.lorvinor.composeui.models.track.InRideConfigStyles
import com.lorvinor.composeui.models.track.InRideEngagementStore
import com.lorvinor.composeui.track.InRideEngagementCard
import com.lorvinor.customer.databinding.ComposeViewBinding

@EpoxyModelClass
abstract class RideEngagementFeedCard :
    EpoxyModelWithHolder<RideEngagementFeedCard.RideEngagementFeedHolder>() {

    class UiModel {
        var title: String? = null
        var subtitle: String? = null
        var expanded: Boolean = false
        var items: List<ExpandedStatePrompt>? = null
        var styles: InRideConfigStyles? = null
        var actionConfig: ExpandedStateCta? = null
    }

    @EpoxyAttribute
    var uiModel: UiModel? = null

    @EpoxyAttribute
    var engagement: InRideEngagementStore? = null

    /**
     * When uiModel is null, no content is set at all. When engagement is null, content is set but
     * composes nothing, so the row shows no card.
     */
    override fun bind(holder: RideEngagementFeedHolder) {
        uiModel?.let {
            holder.binding.composeView.setContent {
                engagement?.let { InRideEngagementCard(it, true) }
            }
        }
    }

    /**
     * Holds the ComposeViewBinding created in bindView, which bind reads afterwards.
     */
    inner class RideEngagementFeedHolder : EpoxyHolder() {
        lateinit var binding: ComposeViewBinding
        override fun bindView(itemView: View) {
            binding = ComposeViewBinding.bind(itemView)
        }
    }
}
