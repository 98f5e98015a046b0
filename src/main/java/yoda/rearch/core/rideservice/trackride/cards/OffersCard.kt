/*
 * Shows an offers card as an Epoxy model: a title, a horizontal list of payment offers and a
 * clickable footer. bind copies uiModel into the views and hands a possibly shortened offer list
 * and the listener to the holder's OffersAdapter. OffersListener connects both paths: the adapter
 * calls onOfferClick for a row tap, and the footer calls onFooterClick. The adapter is created
 * with the holder and attached to the RecyclerView in bindView, so it keeps its list across binds
 * unless bind replaces it.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.OffersCardBinding
import daltetia.utils.setAppCompatTextViewHeading
import yoda.extensions.setDebounceClickListener
import yoda.payment.model.PaymentOffer

@EpoxyModelClass(layout = R.layout.offers_card)
abstract class OffersCard : EpoxyModelWithHolder<OffersCard.OffersCardHolder>() {

    interface OffersListener {
        fun onOfferClick(offerItem: PaymentOffer?)
        fun onFooterClick()
    }

    class UiModel {

        var title: String? = null

        /**
         * Caps how many offers are handed to the adapter; when null, bind does not update the
         * adapter at all.
         */
        var limit: Int? = null

        var footer: String? = null

        var offers :List<PaymentOffer>? = null

        var listener: OffersListener? = null
    }

    @EpoxyAttribute
    var uiModel: UiModel? = null

    override fun bind(holder: OffersCardHolder) {

        val offerCard = uiModel ?: return

        holder.binding.apply {
            txtOffersCardTitle.text = offerCard.title
            txtOffersCardFooter.apply {
                setAppCompatTextViewHeading()
            }
        }

        // The adapter is updated only when offers is non-empty and limit is set; for example, five
        // offers with limit 3 show the first three, while an empty list or null limit leaves the
        // previous list and listener in place.
        holder.adapter.apply {
            if (!offerCard.offers.isNullOrEmpty()) {
                offerCard.limit?.let {
                    setOffers(offerCard.offers?.take(it))
                    setListener(offerCard.listener)
                }
            }
        }

        holder.binding.txtOffersCardFooter.text = offerCard.footer

        // Each bind installs a new footer click handler that captures this uiModel's listener.
        holder.binding.txtOffersCardFooter.setDebounceClickListener {
            offerCard.listener?.onFooterClick()
        }
    }

    inner class OffersCardHolder : EpoxyHolder() {
        /**
         * One adapter per holder, attached to the list once in bindView.
         */
        val adapter = OffersAdapter()
        lateinit var binding: OffersCardBinding
        override fun bindView(itemView: View) {
            binding = OffersCardBinding.bind(itemView)
            binding.rvOffersList.adapter = adapter
        }
    }

    @LayoutRes
    override fun getDefaultLayout(): Int {
        return 0
    }


}
