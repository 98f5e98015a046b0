/*
 * Shows a list of drawable icons in a RecyclerView, one row per IconData. Each holder inflates
 * ImageIconLayoutBinding and sets its image from the item's resource id; items flagged for padding
 * get a margin_4 inset on all four sides.
 */
package yoda.rearch.core.rideservice.trackride

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ImageIconLayoutBinding

class TrackRideIconAdapter(private val items: ArrayList<IconData>) :
    RecyclerView.Adapter<TrackRideIconAdapter.IconViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) =
        holder.bind(items[position])

    /**
     * Inflated without a parent, so layout params declared on the root in XML are not applied, and
     * the RecyclerView assigns default params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder =
        IconViewHolder(
            ImageIconLayoutBinding.inflate(LayoutInflater.from(parent.context))
        )

    inner class IconViewHolder(private val binding: ImageIconLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(listItem: IconData) {
            binding.image.setImageResource(listItem.iconId)
            if (listItem.padding) {
                // The dimension is read as a float and truncated to whole pixels by toInt.
                itemView.setPadding(
                    itemView.context.resources.getDimension(R.dimen.margin_4)
                        .toInt(),
                    itemView.context.resources.getDimension(R.dimen.margin_4)
                        .toInt(),
                    itemView.context.resources.getDimension(R.dimen.margin_4)
                        .toInt(),
                    itemView.context.resources.getDimension(R.dimen.margin_4)
                        .toInt(),
                )
            }
        }
    }
    /**
     * iconId is a drawable resource id passed to setImageResource; padding selects the margin_4
     * inset.
     */
    data class IconData(val iconId: Int, val padding: Boolean)
}
