/*
 * Lists donation amounts as selectable RecyclerView rows and reports the chosen one to an
 * AmountSelectionListener. A tap reports the amount, records the row as selected and rebinds every
 * row so only that row shows isSelected. A selection can also be requested ahead of binding with
 * selectPendingPosition. It is committed, including the listener call, the next time that row is
 * bound.
 */
package yoda.rearch.upsell.donation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.DonationItemBinding

class DonationAmountAdapter(private val listener: AmountSelectionListener) : RecyclerView.Adapter<DonationAmountAdapter.DonationViewHolder>() {

    private var amounts: List<String> = ArrayList()
    /**
     * -1 means no row is selected or pending.
     */
    private var selectedPosition = -1
    private var pendingPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonationViewHolder {
        val binding = DonationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DonationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DonationViewHolder, position: Int) {
        val amount = amounts[position]
        // Every row except the last gets 24 px of right padding as spacing between items.
        if (position != amounts.size - 1) {
            holder.itemView.setPadding(0, 0, 24, 0)
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }
        holder.bind(amount, listener)
        // This runs after bind, so a pending selection just committed there stays shown, because
        // commit set selectedPosition to this position.
        holder.itemView.isSelected = selectedPosition == position
    }

    override fun getItemCount(): Int = amounts.size

    fun selectPendingPosition(position: Int) {
        this.pendingPosition = position
    }

    /**
     * A null list is ignored, and no notify call is issued here.
     */
    fun setAmounts(amount: List<String>?) {
        if (amount != null) {
            this.amounts = amount
        }
    }

     inner class DonationViewHolder(private val binding: DonationItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private fun commitPendingSelection() {
            if (pendingPosition == adapterPosition) {
                listener.onAmountSelected(amounts[pendingPosition], pendingPosition)
                selectedPosition = pendingPosition
                itemView.isSelected = true
                pendingPosition = -1
            }
        }

        fun bind(amount: String, listener: AmountSelectionListener) {
            binding.donationAmountText.text = amount
            commitPendingSelection()
            itemView.setOnClickListener {
                listener.onAmountSelected(amount, adapterPosition)
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    interface AmountSelectionListener {
        fun onAmountSelected(amount: String, adapterPosition: Int)
    }
}
