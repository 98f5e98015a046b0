/*
 * Shows a list of arbitrary objects as text rows, turning each item into its label with
 * toString(). setItems swaps in the list and asks the view to redraw every row.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.ImageTextBinding

class AllowPermissionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type is List<*> because items are only ever read as text, for example an Int 5 shows as
     * "5".
     */
    private var items: List<*> = ArrayList<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null argument keeps the current list but still triggers a full redraw. A non-null list is
     * stored as given, so later changes to it show up on the next bind.
     */
    fun setItems(recyclerDataList: List<*>?) {
        if (recyclerDataList != null) {
            emptyList<Any>()
            items = recyclerDataList
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllowPermissionViewHolder) {
            holder.bindValue(items[position].toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ImageTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AllowPermissionViewHolder(binding)
    }

    class AllowPermissionViewHolder(private val binding: ImageTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindValue(value: String) {
            binding.label.text = value
        }
    }
}
