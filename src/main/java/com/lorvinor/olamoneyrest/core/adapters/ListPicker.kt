/*
 * Adapter that lists plain strings and reports a tapped string, with the listType given at
 * construction, to a listener held through a WeakReference. Each row is inflated from
 * LayoutIds.stringItem. The holder looks up the row's text view once in its init block, so
 * onBindViewHolder only has to set the text. The weak reference lets the listener be garbage
 * collected without the adapter keeping it alive.
 */
package com.lorvinor.olamoneyrest.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ViewIds
import java.lang.ref.WeakReference

class ListPicker(private val context: Context, val list: ArrayList<String>, val selectionHandler: WeakReference<ItemClickListener>, val listType: String) : RecyclerView.Adapter<ListPicker.StringItemHolder>() {
    inner class StringItemHolder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        lateinit var textView: AppCompatTextView;

        init {
            textView = item.findViewById(ViewIds.text);
            item.setOnClickListener(this);
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // NO_POSITION is -1 and appears while a row is being removed or is not yet laid out;
            // list[-1] would throw.
            if (position == RecyclerView.NO_POSITION) return
            // If the listener has already been collected, the tap is dropped.
            selectionHandler.get()?.onItemSelected(list[position], listType);
        }
    }

    interface ItemClickListener {
        fun onItemSelected(text: String, listType: String);
    }

    override fun getItemCount(): Int {
        return list.size;
    }

    override fun onBindViewHolder(holder: StringItemHolder, position: Int) {
        holder.textView.text = list[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringItemHolder {
        val itemView = LayoutInflater.from(context).inflate(LayoutIds.stringItem, parent, false);
        return StringItemHolder(itemView);
    }
}
