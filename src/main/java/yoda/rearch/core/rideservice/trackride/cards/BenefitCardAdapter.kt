/*
 * Lists benefit cards, each showing a title and its own nested list of benefit items. Every view
 * holder owns a separate BenefitCardItemAdapter, which receives the card's items and the outer
 * adapter's listener.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.BenefitCardInfoBinding
import yoda.rearch.models.track.BenefitCardsData

class BenefitCardAdapter: RecyclerView.Adapter<BenefitCardAdapter.BenefitCardViewHolder>() {

    private var benefitCards: ArrayList<BenefitCardsData> = arrayListOf()
    var listener: BenefitCard.BenefitCardClickListener? = null

    override fun getItemCount() = benefitCards.size

    override fun onBindViewHolder(viewHolder: BenefitCardViewHolder, position: Int) {
        viewHolder.bind(benefitCards[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewtype: Int): BenefitCardViewHolder {
        val binding = BenefitCardInfoBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return BenefitCardViewHolder(binding)
    }

    fun setBenefitCards(value: ArrayList<BenefitCardsData>) {
        // Stores the given list itself rather than a copy, and then redraws every card.
        benefitCards = value
        notifyDataSetChanged()
    }

    inner class BenefitCardViewHolder(private val binding: BenefitCardInfoBinding) :
        RecyclerView.ViewHolder(binding.root){

        /**
         * Created once per holder and reused as the holder is rebound to different cards.
         */
        private val cardItemAdapter = BenefitCardItemAdapter()

        fun bind(cardData: BenefitCardsData) {
            binding.title.text = cardData.title
            binding.benefitItemList.adapter = cardItemAdapter
            // When benefitCardsInfo is null, the nested adapter's items and listener are left
            // unchanged.
            cardData.benefitCardsInfo?.let {
                cardItemAdapter.setCardInfos(it)
                // Reads the outer adapter's listener at bind time, so that listener must be set
                // before the rows bind.
                cardItemAdapter.listener = listener
            }
        }
    }
}
