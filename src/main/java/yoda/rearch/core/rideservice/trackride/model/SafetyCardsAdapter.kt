/*
 * Shows a list of safety cards in a RecyclerView. setCards swaps in the whole list and redraws it,
 * and onCreateViewHolder inflates one row binding per holder. onBindViewHolder then hands the card
 * at each position to its holder, which fills in the header, the description and a logo looked up
 * by name.
 */
package yoda.rearch.core.rideservice.trackride.model

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.ItemSafetyCardsBinding
import com.lorvinor.customer.model.SafetyCards

class SafetyCardsAdapter(private val context: Context) :
    RecyclerView.Adapter<SafetyCardsAdapter.SafetyCardViewHolder>() {

    /**
     * Empty until setCards is first called, so the list shows no rows before then.
     */
    private var cards: List<SafetyCards> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SafetyCardViewHolder {
        val inflater = LayoutInflater.from(context)
        val binding = ItemSafetyCardsBinding.inflate(inflater, parent, false)
        return SafetyCardViewHolder(binding)
    }

    fun setCards(cardList: List<SafetyCards>) {
        cards = cardList
        // The whole list is replaced without a diff, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: SafetyCardViewHolder, position: Int) {
        val item = cards[position]
        holder.bind(item)
    }

    class SafetyCardViewHolder(private val binding: ItemSafetyCardsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(safetyCards: SafetyCards) {
            binding.safetyHeader.text = safetyCards.header
            binding.safetyDesc.text = safetyCards.text
            // The logo is resolved by name at run time. For example, an image value of "shield"
            // looks up the drawable ic_shield. getIdentifier returns 0 when no drawable has that
            // name.
            val drawableResourceId = itemView.context.resources.getIdentifier(
                "ic_" + safetyCards.image, "drawable", itemView.context.packageName
            )
            // When no drawable is found, the logo's background is cleared, including on a
            // recycled row.
            if (drawableResourceId > 0) {
                binding.safetyLogo.background = itemView.context.resources.getDrawable(drawableResourceId)
            } else {
                binding.safetyLogo.background = null
            }
        }
    }
}
