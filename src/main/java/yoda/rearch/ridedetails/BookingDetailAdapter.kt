/*
 * Shows a fixed list of booking detail items in a RecyclerView, one TitleIconBinding row per item.
 * onCreateViewHolder inflates the row without attaching it to the parent, and onBindViewHolder
 * passes the item at that position to the holder. The holder sets the label and value text and
 * loads the icon URL with Glide.
 */
package yoda.rearch.ridedetails

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.TitleIconBinding

class BookingDetailAdapter(private val bookingDetails: List<BookingDetailItem>) :
    RecyclerView.Adapter<BookingDetailAdapter.BookingDetailViewHolder>() {

    override fun getItemCount(): Int = bookingDetails.size

    override fun onBindViewHolder(holder: BookingDetailViewHolder, position: Int) {
        holder.bind(bookingDetails[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingDetailViewHolder {
        val binding = TitleIconBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookingDetailViewHolder(binding)
    }

    inner class BookingDetailViewHolder(private val binding: TitleIconBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: BookingDetailItem) {
            binding.labelText.text = item.headerText
            binding.valueText.text = item.subHeaderText

            Glide.with(itemView)
                .load(item.imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.ic_placeholder_medium).error(R.drawable.ic_placeholder_medium))
                .into(binding.iconImage)
        }
    }
}
