/*
 * Backs a RecyclerView of PassMetaData rows, each shown as a title and text inflated from
 * item_pass_meta_data. setItems replaces the whole list and redraws it.
 */
package yoda.rearch.olapass.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import yoda.rearch.models.pass.PassMetaData

/** The rows of the pass page: each a heading and its text. */
class PassAdapter : RecyclerView.Adapter<PassAdapter.RowHolder>() {
    /**
     * The adapter keeps its own copy of the rows. Changes the caller makes to its list after
     * setItems do not reach the adapter until setItems is called again.
     */
    private val items = ArrayList<PassMetaData>()

    /** Null clears the list. */
    fun setItems(rows: List<PassMetaData>?) {
        items.clear()
        rows?.let { items.addAll(it) }
        // Every call replaces the full list, so the whole view is refreshed rather than individual
        // rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pass_meta_data, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.title.text = items[position].title
        holder.text.text = items[position].text
    }

    override fun getItemCount() = items.size

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.pass_meta_title)
        val text: TextView = view.findViewById(R.id.pass_meta_text)
    }
}
