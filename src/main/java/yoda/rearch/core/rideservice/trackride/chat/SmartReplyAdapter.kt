/*
 * Shows smart-reply suggestions in a RecyclerView and reports the tapped suggestion through
 * onItemClick. Assigning a new list redraws every row.
 */
package yoda.rearch.core.rideservice.trackride.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.SmartReplyItemBinding
import yoda.extensions.setDebounceClickListener
import yoda.rearch.models.track.MessageDetail

internal class SmartReplyAdapter : RecyclerView.Adapter<SmartReplyAdapter.ViewHolder>() {

    var onItemClick: ((MessageDetail) -> Unit)? = null

    /**
     * Only assigning a new list notifies the adapter. Changing the current list in place does not
     * refresh the rows.
     */
    var items: ArrayList<MessageDetail> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Items with null text are skipped, so a recycled holder keeps its previous text.
        items[position].text?.let { holder.bindText(it) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(
        SmartReplyItemBinding.inflate(
            LayoutInflater.from(parent.context)
        )
    )

    inner class ViewHolder(private val binding: SmartReplyItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindText(text: String) {
            binding.smartReplyTextView.text = text
            binding.root.setDebounceClickListener {
                // Finds the item by its position at click time. getOrNull ignores clicks when the
                // position is -1 or past the list's end.
                items.getOrNull(adapterPosition)?.let { onItemClick?.invoke(it) }
            }
        }
    }
}
