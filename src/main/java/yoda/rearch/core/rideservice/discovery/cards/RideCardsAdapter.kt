/*
 * Shows each RideCard as a row with its header, its subheader and an image, and reports row taps
 * to a RideCardListener. The image is first set to a drawable resource and then replaced by the
 * first driver image when there is one.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.MultiTenantBottomSheetItemBinding
import yoda.extensions.ListExtensions.runIfNotEmpty
import yoda.extensions.StringUtils
import yoda.extensions.loadImage
import yoda.extensions.setDebounceClickListener
import yoda.rearch.models.RideCard

class RideCardsAdapter(private val tenants: List<RideCard>, private val listener: RideCardListener) : RecyclerView.Adapter<RideCardsAdapter.RideCardViewHolder>() {

    override fun getItemCount(): Int {
        // The count follows the list passed in, so changes to that list do not notify the adapter.
        return tenants.size
    }

    override fun onBindViewHolder(holder: RideCardViewHolder, position: Int) {
        holder.bind(tenants[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideCardViewHolder {
        // Inflated without the parent, so the root's XML layout params are dropped and the layout
        // manager supplies defaults.
        return RideCardViewHolder(MultiTenantBottomSheetItemBinding.inflate(LayoutInflater.from(parent.context)))
    }

    /**
     * The result is used both as the image shown straight away and as the fallback given to
     * loadImage.
     */
    private fun getDrawableForCta(cta: String?): Int {

        if (!cta.isNullOrEmpty()) {
            if(!StringUtils.matchesCta(cta, "track")
                    && !StringUtils.matchesCta(cta, "ride_details")){
                return R.drawable.icr_driver_default_image
            }
        }
        return R.drawable.icr_driver_default_image
    }

    inner class RideCardViewHolder(val binding: MultiTenantBottomSheetItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(rideCard: RideCard) = with(binding) {
            itemText.text = rideCard.cardHeader
            itemSubtext.text = rideCard.header1

            // Set on every bind so a recycled row without driver images drops the previous card's
            // picture.
            itemImage.setImageResource(getDrawableForCta(rideCard.cta))
            rideCard.driverImageList.runIfNotEmpty {
                // Only the first driver image is loaded.
                itemImage.loadImage(it[0], getDrawableForCta(rideCard.cta))
            }

            // The click handler captures the card bound here, so a recycled row reports its
            // current card.
            itemView.setDebounceClickListener { listener.onRideCardClick(rideCard) }
        }
    }

    interface RideCardListener {
        fun onRideCardClick(rideCard: RideCard)
    }
}
