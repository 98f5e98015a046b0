/*
 * Renders one section of a pitch page as a list whose row layout depends on the section type:
 * "top" headers, "middle" text items, or "faq" entries that report clicks to a listener.
 * updateData must run before the list is laid out, because both the row layout and the click
 * listener are read from the fields it sets.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.databinding.AbstractIconTextBinding
import com.lorvinor.olamoneyrest.databinding.AbstractTwoTextBinding
import com.lorvinor.olamoneyrest.databinding.IconTextsBinding
import com.lorvinor.olamoneyrest.interfaces.WebUrlListener
import com.lorvinor.olamoneyrest.models.responses.HeaderValueResponse
import com.lorvinor.olamoneyrest.models.responses.ValueResponse

class PitchPageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Because viewType is ignored, this one value decides the layout for every row in the list.
     */
    private lateinit var recyclerType: String
    private var dataList: List<*> = ArrayList<Any>()
    private lateinit var faqItemClickListener: WebUrlListener


    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The type and listener are always replaced, but a null list keeps the previous data.
     */
    fun updateData(
        recyclerType: String,
        recyclerDataList: List<*>?,
        faqItemClickListener: WebUrlListener
    ) {
        this.recyclerType = recyclerType
        if (recyclerDataList != null) {
            dataList = recyclerDataList
        }
        this.faqItemClickListener = faqItemClickListener
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // The cast expects each element to be a HeaderValueResponse or null, and any other
            // type throws ClassCastException.
            holder.bindHeader(dataList[position] as HeaderValueResponse?)
        } else if (holder is ItemTextViewHolder) {
            holder.bindItem(dataList[position] as String?)
            // the last row of the middle section is rendered differently
            if (position + 1 == dataList.size) {
                holder.showLoader()
            } else {
                holder.hideLoader()
            }
        } else if (holder is FaqViewHolder) {
            holder.bind(dataList[position] as ValueResponse?, faqItemClickListener)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than these three strings throws as soon as the first row is created.
        return when (recyclerType) {
            "middle" -> ItemTextViewHolder(
                AbstractTwoTextBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            "faq" -> FaqViewHolder(
                AbstractIconTextBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            "top" -> HeaderViewHolder(
                IconTextsBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            else -> {
                throw Exception("Invalid State Exception")
            }
        }
    }
}
