/*
 * Epoxy model that shows a list of benefit cards through a BenefitCardAdapter owned by each
 * holder. bind passes the model's click listener and cards to that adapter. The adapter forwards
 * the listener to the per-card item adapters, so a tapped item reports its type, package id and
 * URL.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BenefitListBinding
import yoda.rearch.models.track.BenefitCardsData

abstract class BenefitCard: EpoxyModelWithHolder<BenefitCard.BenefitCardHolder>() {
    var uiModel: UiModel? = null

    override fun bind(holder: BenefitCardHolder) {
        uiModel?.let {
            it.benefitCards?.let { list ->
                holder.adapter.listener = uiModel?.listener
                holder.adapter.setBenefitCards(list)
            }
        }
    }

    inner class BenefitCardHolder : EpoxyHolder() {
        lateinit var binding: BenefitListBinding
        lateinit var requestOptions: RequestOptions

        val adapter = BenefitCardAdapter()
        override fun bindView(itemView: View) {
            binding = BenefitListBinding.bind(itemView)
            requestOptions =
                RequestOptions()
                    .transforms(
                        CenterCrop(),
                        RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt())
                    ) as RequestOptions
            // The adapter is attached once per holder and is reused on every later bind.
            binding.benefitList.adapter = adapter
        }
    }

    class UiModel {
        var benefitCards: ArrayList<BenefitCardsData>? = null
        var listener: BenefitCardClickListener? = null
    }

    /**
     * Called with the tapped item's type, package id and link, any of which may be null.
     */
    interface BenefitCardClickListener {
        fun onBenefitClick(type: String?, packageId: String?, url: String?)
    }
}
