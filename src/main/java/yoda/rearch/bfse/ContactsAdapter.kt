/*
 * Shows contacts as radio-selectable rows followed by one footer row in a RecyclerView. The
 * selected index lives in the companion object, so every adapter instance shares it. A row click
 * writes the index and redraws the list, and onBindViewHolder then checks the matching radio and
 * reports it to the listener. Callers fill rows with setContacts, cap them with setVisibleCount
 * and set the footer text with setFooterData. The footer's title and button call onFooterClicked.
 */
package yoda.rearch.bfse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.databinding.BfseContactPrefFooterBinding
import com.lorvinor.customer.databinding.BfseContactPrefItemBinding
import com.lorvinor.customer.model.ContactsDetails

class ContactsAdapter(private val listener: ContactSelectionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * A value of -1 matches no position, so no radio starts checked.
         */
        private var selectedPosition = -1

        fun getSelectedPosition() = selectedPosition
        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }
    }

    private var visibleCount = 0
    private var footerData: String? = ""
    private var checkedPosition = -1
    private val contactList: ArrayList<ContactsDetails> = ArrayList()

    interface ContactSelectionListener {
        fun onContactSelected(position: Int)
        fun onFooterClicked()
    }

    /**
     * With more contacts than visibleCount, rows 0 through visibleCount are shown and then the
     * footer: 10 contacts with visibleCount 3 give 5 items, with the footer at 4. Otherwise every
     * contact is shown plus the footer, and an empty list gives the footer alone.
     */
    override fun getItemCount(): Int =
        if (contactList.size > visibleCount) {
            visibleCount + 2
        } else {
            contactList.size + 1
        }

    // 2 is the footer view type, 1 a contact row
    override fun getItemViewType(position: Int): Int =
        if (isFooterPosition(position)) {
            2
        } else {
            1
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContactViewHolder -> {
                checkedPosition = selectedPosition
                val contactsDetails = contactList[position]
                if (checkedPosition == position) {
                    holder.radioButton.isChecked = true
                    // The listener hears the selection on every bind of the selected row,
                    // including each rebind after a click, not only on the click itself.
                    listener.onContactSelected(position)
                } else {
                    holder.radioButton.isChecked = false
                }
                holder.bind(contactsDetails, position)
            }
            is FooterViewHolder -> holder.bindFooter(footerData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val binding = BfseContactPrefItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ContactViewHolder(binding)
            }
            2 -> {
                val binding = BfseContactPrefFooterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return FooterViewHolder(binding)
            }
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    fun setContacts(contactDetails: ArrayList<ContactsDetails>) {
        contactList.clear()
        contactList.addAll(contactDetails)
        notifyDataSetChanged()
    }

    /**
     * setFooterData, selectPosition and setVisibleCount do not notify, so their changes show only
     * on the next bind, such as after setContacts.
     */
    fun setFooterData(footerData: String?) {
        this.footerData = footerData
    }

    fun selectPosition(position: Int) {
        selectedPosition = position
    }

    fun setVisibleCount(size: Int) {
        this.visibleCount = size
    }

    private fun isFooterPosition(position: Int): Boolean = position == itemCount - 1

    inner class ContactViewHolder(private val binding: BfseContactPrefItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val radioButton: AppCompatRadioButton = itemView.findViewById(R.id.bfseRadio)
        private val initialsView: AppCompatTextView = itemView.findViewById(R.id.riderImage)

        fun bind(data: ContactsDetails, position: Int) {
            var selectedString = "Not Selected"
            if (position == getSelectedPosition()) {
                selectedString = "Selected \n"
            }
            // names longer than 16 characters are shortened
            if (data.contactName.length > 16) {
                // A 20-character name shows its first 16 characters and then the text_three_dots
                // string, while the accessibility label keeps the full name.
                val trimmedString = data.contactName.substring(0, 16)
                val text =
                    "$trimmedString${itemView.context.getString(R.string.text_three_dots)}"
                binding.contactName.text = text
            } else {
                binding.contactName.text = data.contactName
            }
            var contactAccessibility =
                "$selectedString${data.contactName}"
            // The text is cleared first because holders are recycled; otherwise row 0, or a
            // contact with an empty name, would show a previous row's initial.
            initialsView.text = ""
            // Row 0 hides the number and shows the ic_personal icon. Other rows show a bullet and
            // the number, a circle, and the first letter of the name in upper case.
            if (position == 0) {
                binding.contactNumber.visibility = View.GONE
                initialsView.setBackgroundResource(R.drawable.ic_personal)
            } else {
                contactAccessibility = "$contactAccessibility\n Mobile${data.contactNumber}"
                binding.contactNumber.visibility = View.VISIBLE
                binding.contactNumber.text = "\u2022 ${data.contactNumber}"
                initialsView.setBackgroundResource(R.drawable.bg_shape_circle)
                if (data.contactName.isNotEmpty()) {
                    initialsView.text = Character.toUpperCase(data.contactName.toCharArray()[0]).toString()
                }
            }
            setAccessibilityLabel(contactAccessibility)
            radioButton.setOnClickListener {
                // adapterPosition is read at click time, so the stored index follows the row's
                // current place. A full redraw is needed so that the previously checked radio
                // unchecks.
                setSelectedPosition(adapterPosition)
                notifyDataSetChanged()
            }
            itemView.setOnClickListener {
                setSelectedPosition(adapterPosition)
                notifyDataSetChanged()
            }
        }

        fun setAccessibilityLabel(value: String) {
            binding.contactRow.contentDescription = value
        }
    }

    inner class FooterViewHolder(private val binding: BfseContactPrefFooterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindFooter(footerData: String?) {
            binding.contactTitle.text = footerData
            binding.contactTitle.setOnClickListener { listener.onFooterClicked() }
            binding.contactCta.setOnClickListener { listener.onFooterClicked() }
            // The whole footer row becomes clickable only when
            // AccessibilityUtils.isAccessibilityEnabled returns true; otherwise only the title and
            // the button respond.
            if (AccessibilityUtils.isAccessibilityEnabled(itemView.context)) {
                itemView.setOnClickListener { listener.onFooterClicked() }
            }
        }
    }
}
