/*
 * Shows benefit items as rows with an icon loaded from a URL and a text, and reports taps to a
 * BenefitCardClickListener. setCardInfos replaces the items wholesale and redraws every row.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BenefitCardItemBinding
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListenerWithView
import yoda.rearch.models.track.BenefitCardsData

class BenefitCardItemAdapter: RecyclerView.Adapter<BenefitCardItemAdapter.BenefitCardItemViewHolder>() {

    private var cardInfos: ArrayList<BenefitCardsData.BenefitCardInfo> = arrayListOf()
    /**
     * Nullable; with no listener a tap does nothing.
     */
    var listener: BenefitCard.BenefitCardClickListener? = null

    override fun getItemCount() = cardInfos.size

    override fun onBindViewHolder(viewHolder: BenefitCardItemViewHolder, position: Int) {
        viewHolder.bind(cardInfos[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewtype: Int): BenefitCardItemViewHolder {
        val binding = BenefitCardItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return BenefitCardItemViewHolder(binding)
    }

    /**
     * Stores the given list itself, not a copy.
     */
    fun setCardInfos(value: ArrayList<BenefitCardsData.BenefitCardInfo>) {
        cardInfos = value
        notifyDataSetChanged()
    }

    inner class BenefitCardItemViewHolder(private val binding: BenefitCardItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cardItemData: BenefitCardsData.BenefitCardInfo) {
            // The insurance placeholder drawable is passed along with the image URL.
            binding.icon.loadImage(cardItemData.imageUrl, R.drawable.ic_insurance_place_holder_medium)
            binding.text.text = cardItemData.displayText
            // The click handler reads listener when tapped, not when bound, so a listener assigned
            // after binding still receives the call.
            itemView.setDebounceClickListenerWithView {
                listener?.onBenefitClick(cardItemData.type, cardItemData.packageId, cardItemData.ctaUrl)
            }
        }
    }
}
