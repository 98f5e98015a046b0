/*
 * Shows a list of tip amounts and tracks which one is selected. A tap reports the amount and
 * position to OnTipSelectedListener, stores that position, and rebinds every row. onBindViewHolder
 * then sets each row's selected state, so a second tap on the highlighted row clears it.
 */
package yoda.rearch.core.rideservice.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.DonationItemBinding
import com.lorvinor.customer.model.Tips

class TippingAdapter(
    private val selectedPos: Int,
    private val listener: OnTipSelectedListener,
) : RecyclerView.Adapter<TippingAdapter.TipViewHolder>() {
    private var tips = listOf<Tips>()


    /**
     * Starts at the position given by the caller and is changed only by row clicks. A negative
     * value or one past the end highlights nothing.
     */
    private var selectedPosition: Int = selectedPos

    override fun getItemCount(): Int {
        return tips.size
    }

    override fun onBindViewHolder(holder: TipViewHolder, position: Int) {
        val tip = tips[position]
        holder.bind(tip, listener)
        // Tapping the already selected tip deselects it
        if (selectedPosition == position && holder.itemView.isSelected) {
            holder.itemView.isSelected = false
        } else {
            holder.itemView.isSelected = selectedPosition == position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipViewHolder {
        val binding = DonationItemBinding.inflate(LayoutInflater.from(parent.context))
        return TipViewHolder(binding = binding)
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must set the tips before the
     * list is laid out or request a refresh.
     */
    fun setTips(amount: List<Tips>) {
        this.tips = amount
    }

    inner class TipViewHolder(private val binding: DonationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(tipAmount: Tips, listener: OnTipSelectedListener) {
            binding.donationAmountText.text = tipAmount.amountText
            itemView.setOnClickListener {
                // The listener gets the tapped amount before the highlight is moved and the rows
                // are redrawn.
                listener.onTipSelected(tipAmount.amount,adapterPosition)
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }



        }
    }

    interface OnTipSelectedListener {
        fun onTipSelected(selectedTip: Double,adapterPosition: Int)
    }
}
