/*
 * Puts an entry's title into a list row and hands the entry's url to the given listener when the
 * row is tapped.
 */
package com.lorvinor.olamoneyrest.core.adapters

import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.AbstractIconTextBinding
import com.lorvinor.olamoneyrest.interfaces.WebUrlListener
import com.lorvinor.olamoneyrest.models.responses.ValueResponse

class FaqViewHolder(private val binding: AbstractIconTextBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(value: ValueResponse?, faqItemClickListener: WebUrlListener) {
        binding.text.text = value?.title
        itemView.setOnClickListener {
            // A null entry or a null url makes the tap do nothing.
            value?.url?.let {
                faqItemClickListener.openWebUrl(it)
            }
        }
    }
}
