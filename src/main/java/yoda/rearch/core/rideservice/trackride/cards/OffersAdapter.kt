/*
 * Feeds the offer rows inside OffersCard's RecyclerView. OffersCard pushes a list through
 * setOffers and a listener through setListener, and each row shows the offer's icon and title. A
 * tap calls the listener with that row's offer. A null list counts as empty.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.OfferItemBinding
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListenerWithView
import yoda.payment.model.PaymentOffer

class OffersAdapter : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    private var offers: List<PaymentOffer>? = null
    private var listener: OffersCard.OffersListener? = null

    fun setOffers(offers: List<PaymentOffer>?) {
        this.offers = offers
        // Every new list redraws all rows, with no item-level diffing.
        notifyDataSetChanged()
    }

    fun setListener(listener: OffersCard.OffersListener?) {
        this.listener = listener
    }

    fun getListener(): OffersCard.OffersListener? {
        return listener
    }

    inner class ViewHolder(private val binding: OfferItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindOffer(offerItem: PaymentOffer) {
            binding.brandImage.loadImage(url = offerItem.iconUrl, placeHolder = 2131232737)
            binding.description.text = offerItem.title
            // listener is read when the tap happens, not when the row is bound, so a listener set
            // later still receives clicks on rows already shown.
            binding.offerLayout.setDebounceClickListenerWithView {
                listener?.onOfferClick(offerItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(OfferItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called for it.
        return offers?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        offers?.get(position)?.let {
            holder.bindOffer(it)
        }
    }
}
