/*
 * Fills a header row from a HeaderValueResponse: the title goes into the secondary text, the
 * description into the primary text, and Glide loads the image url into the icon.
 */
package com.lorvinor.olamoneyrest.core.adapters

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvinor.olamoneyrest.databinding.IconTextsBinding
import com.lorvinor.olamoneyrest.models.responses.HeaderValueResponse

class HeaderViewHolder(private val binding: IconTextsBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindHeader(headerData: HeaderValueResponse?) {
        binding.apply {
            secondaryText.text = headerData?.title
            primaryText.text = headerData?.desc
            Glide.with(itemView.context).load(headerData?.imgUrl).into(icon)
        }
    }
}
