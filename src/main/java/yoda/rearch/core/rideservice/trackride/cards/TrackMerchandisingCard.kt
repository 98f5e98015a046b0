/*
 * Epoxy model that shows a horizontal row of feature icons from uiModel in a GuidelineListBinding
 * layout. On each bind it builds a fresh LinearLayoutManager and MerchandiseIconAdapter, maps each
 * feature card's text and img into a FeaturesModel, and hands that list to the adapter. The
 * holder's bindView must have run first so that its binding is set.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.GuidelineListBinding
import daltetia.cards.adapter.MerchandiseIconAdapter
import daltetia.model.FeaturesModel
import yoda.rearch.models.track.TrackResponseModel

abstract class TrackMerchandisingCard : EpoxyModelWithHolder<TrackMerchandisingCard.MerchandiseHolder>() {

    var uiModel: UiModel? = null
    private var iconAdapter: MerchandiseIconAdapter? = null

    override fun bind(holder: MerchandiseHolder) {
        // Without a uiModel nothing is bound, so the recycler view keeps whatever it showed
        // before.
        val uiModel = uiModel ?: return
        // Set up views etc for adapter and rv
        holder.binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            iconAdapter = MerchandiseIconAdapter()
            adapter = iconAdapter
        }

        val featuresModel = uiModel.featureCards?.map {
            FeaturesModel().apply {
                title = it.text
                iconUrl = it.img
            }
        }

        // A null feature list leaves the new adapter without data.
        if (featuresModel != null) {
            iconAdapter?.setData("", ArrayList(featuresModel), true)
        }
    }

    inner class MerchandiseHolder : EpoxyHolder() {
        lateinit var binding: GuidelineListBinding
        override fun bindView(itemView: View) {
            binding = GuidelineListBinding.bind(itemView)
        }
    }

    class UiModel {
        var featureCards: List<TrackResponseModel.FeatureCards>? = null
    }
}
