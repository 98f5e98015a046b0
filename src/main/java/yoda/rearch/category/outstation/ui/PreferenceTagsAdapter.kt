/*
 * Lists outstation preference tags as checkable rows and keeps each tag's applied state inside the
 * PreferencesTagsData objects themselves. Binding copies isApplied into the check box, and
 * toggling the box writes back through setApplied. A click on a row is reported to
 * ItemClickListener with its position. getAppliedTagIds later reads the same objects to collect
 * the ids of the applied tags, in list order.
 */
package yoda.rearch.category.outstation.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel

class PreferenceTagsAdapter(
    private val preferenceTags: List<OutstationPreBookingModel.PreferencesTagsData>,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<PreferenceTagsAdapter.TagViewHolder>() {
    override fun getItemCount(): Int {
        return preferenceTags.size
    }

    /**
     * Mutates the item in the list passed to the constructor, so anyone holding the same objects
     * sees the change.
     */
    private fun setApplied(position: Int, isChecked: Boolean) {
        preferenceTags[position].isApplied = isChecked
    }

    fun getTagAt(position: Int): OutstationPreBookingModel.PreferencesTagsData {
        return preferenceTags[position]
    }

    /**
     * Filters the applied tags first, then maps them to tagId, keeping null ids. For example,
     * A(applied, "a"), B(not applied) and C(applied, null) give ["a", null].
     */
    fun getAppliedTagIds(): List<String?> {
        val appliedTags: MutableList<OutstationPreBookingModel.PreferencesTagsData> = ArrayList()
        for (tag in preferenceTags) {
            if (tag.isApplied) {
                appliedTags.add(tag)
            }
        }
        val appliedTagIds: MutableList<String?> = ArrayList(appliedTags.size)
        for (tag in appliedTags) {
            appliedTagIds.add(tag.tagId)
        }
        return appliedTagIds
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // Detach the listener of a recycled holder so binding does not update its previous item
        holder.checkBox?.setOnCheckedChangeListener(null)
        // bind sets isChecked while no listener is attached, so restoring the saved state does not
        // call setApplied.
        holder.bind(position, preferenceTags[position])
        // Clicking the row only notifies the listener with the bound position; it does not toggle
        // the check box.
        holder.itemView.setOnClickListener { v: View? -> itemClickListener.onItemClick(position) }
        holder.checkBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            setApplied(
                position,
                isChecked
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.preference_tag_item, parent, false)
        return TagViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    class TagViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tagText: TextView? = itemView.findViewById(R.id.tag_text)
        /**
         * Public so that onBindViewHolder can detach and reattach its change listener.
         */
        val checkBox: AppCompatCheckBox? = itemView.findViewById(R.id.tag_check_box)

        fun bind(position: Int, item: OutstationPreBookingModel.PreferencesTagsData) {
            tagText?.text = item.text

            checkBox?.isChecked = item.isApplied
        }
    }
}
