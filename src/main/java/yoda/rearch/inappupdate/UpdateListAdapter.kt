/*
 * Shows a list of UpdateData entries in a RecyclerView, one row per entry. InAppUpdateDialog
 * builds it from the mandatory update's latest changes. Each row shows the entry's text, plus its
 * sub text when that is not empty.
 */
package yoda.rearch.inappupdate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.InAppUpdateItemBinding
import yoda.rearch.models.UpdateData
import yoda.utils.ObjectsUtils

/**
 * Adapter for the update list recycler view
 */
class UpdateListAdapter(
    private val items: List<UpdateData>
) : RecyclerView.Adapter<UpdateListAdapter.UpdateItemViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: UpdateItemViewHolder, position: Int) {
        // The position indexes straight into the list the adapter was given, so the list must not
        // shrink unless the adapter is notified.
        val listItem = items[position]
        holder.bind(listItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpdateItemViewHolder {
        // Inflated against the parent without attaching, so layout parameters on the item's root
        // in the layout file are applied.
        val binding =
            InAppUpdateItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UpdateItemViewHolder(binding)
    }

    inner class UpdateItemViewHolder(
        private val binding: InAppUpdateItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(listItem: UpdateData) {
            binding.itemText.text = listItem.text
            // Rows are recycled, so visibility is set in both branches. Otherwise a reused row
            // could keep a previous entry's sub text showing.
            if (ObjectsUtils.isNotEmpty(listItem.subText)) {
                binding.subText.text = listItem.subText
                binding.subText.visibility = View.VISIBLE
            } else {
                binding.subText.visibility = View.GONE
            }
        }
    }
}
