/*
 * Shows a fixed list of vehicle stats as RecyclerView rows inflated from TitleImageBinding.
 * onCreateViewHolder inflates a row without attaching it, onBindViewHolder passes the item at that
 * position to the holder, and the holder loads the icon with Glide, sets the caption and value,
 * and shows the unit text only when there is one.
 */
package yoda.rearch.core.rideservice.trackride

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.TitleImageBinding
import yoda.rearch.models.track.TrackResponseModel

class VehicleStatsAdapter(private val itemList : List<TrackResponseModel.VehicleStats>) : RecyclerView.Adapter<VehicleStatsAdapter.VehicleStatsViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: VehicleStatsViewHolder, position: Int) {
        holder.bindItem(itemList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleStatsViewHolder {
        val binding = TitleImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false)
        return VehicleStatsViewHolder(binding)
    }

    inner class VehicleStatsViewHolder(private val binding : TitleImageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindItem(item: TrackResponseModel.VehicleStats) {
            // Glide cancels any earlier load on the same target, so a recycled row doesn't show
            // the previous item's image; the placeholder fills the icon while loading.
            Glide.with(binding.root.context)
                .load(item.imageUrl)
                .placeholder(R.drawable.ic_placeholder_medium)
                .into(binding.iconImage)
            binding.titleText.text = item.captionText
            binding.rightText.text = item.valueText
            // A null, empty or blank unit hides the left text. The else branch sets VISIBLE again
            // because a recycled holder may still be GONE from an earlier item.
            if(item.unitText.isNullOrBlank()) binding.leftText.visibility = View.GONE
            else{
                binding.leftText.visibility = View.VISIBLE
                binding.leftText.text = item.unitText
            }
        }
    }
}
