/*
 * Writes a string into a row's second text and numbers the row from one in its first text; it can
 * also show or hide the separator view.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.AbstractTwoTextBinding

class ItemTextViewHolder(private val binding: AbstractTwoTextBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindItem(value: String?) {
        binding.apply {
            second.text = value
            // adapterPosition is zero-based, so position 0 shows "1".
            first.text = (adapterPosition + 1).toString()
        }
    }

    fun showLoader() {
        binding.separator.visibility = View.VISIBLE
    }

    fun hideLoader() {
        binding.separator.visibility = View.GONE
    }
}
