/*
 * Binds a fixed list of GuardianSheet items, given at construction, into rows, each showing the
 * item's text and an image loaded by Glide. The list is never replaced, so the row count stays the
 * same for the life of the adapter.
 */
package yoda.rearch.core.rideservice.guardianalert

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.GuardianAlertItemBinding
import com.lorvinor.customer.model.GuardianSheet

class GuardianAlertAdapter(private val guardianList: List<GuardianSheet.Items>) :
    RecyclerView.Adapter<GuardianAlertAdapter.GuardianViewHolder>() {
    inner class GuardianViewHolder(
        private val binding: GuardianAlertItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(listItem: GuardianSheet.Items) {
            binding.itemLabel.text = listItem.text
            // The same drawable is shown while the image loads and when loading fails or the URL
            // is missing, so a row never stays blank.
            val options = RequestOptions()
                .placeholder(R.drawable.background_fill_new)
                .error(R.drawable.background_fill_new)
            // Glide.with(view) ties the request to that view's lifecycle, and into() replaces any
            // earlier load on the same ImageView when a holder is reused.
            Glide.with(binding.itemImage)
                .load(listItem.image)
                .apply(options)
                .into(binding.itemImage)

        }
    }

    override fun getItemCount(): Int {
        return guardianList.size
    }

    override fun onBindViewHolder(holder: GuardianViewHolder, position: Int) {
        holder.bind(guardianList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuardianViewHolder {
        val binding = GuardianAlertItemBinding.inflate((LayoutInflater.from(parent.context)))
        return GuardianViewHolder(binding)
    }
}
