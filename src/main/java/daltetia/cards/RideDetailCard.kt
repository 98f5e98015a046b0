/*
 * Fills a ride summary card from a mutable UiModel: a title and optional subtitle, a colored
 * badge, a driver section with avatar, rating, vehicle and call button, one inflated row per
 * pickup or drop location, and a payment footer. Each optional part is set explicitly to VISIBLE
 * or GONE in both branches, so bind can be called again on the same binding with a different
 * model.
 */
package daltetia.cards

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.lorvinor.customer.daltetia.ColorRes
import com.lorvinor.customer.daltetia.DrawableRes
import com.lorvinor.customer.daltetia.databinding.CardSummaryBinding
import com.lorvinor.customer.daltetia.databinding.DualDividerBinding
import daltetia.isHexColor
import daltetia.utils.Utils

class RideDetailCard(val binding: CardSummaryBinding) {
    fun bind(uiModel: UiModel) {
        binding.titleText.text = uiModel.title

        if (uiModel.subtitle.isNullOrBlank()) {
            binding.valueText.visibility = View.GONE
        } else {
            binding.valueText.visibility = View.VISIBLE
            binding.valueText.text = uiModel.subtitle
        }

        // The let block's result is never null, so the run branch hides the badge only when
        // badgeText itself is null.
        uiModel.badgeText?.let {
            binding.subtitleText.visibility = View.VISIBLE
            binding.subtitleText.text = it

            // Missing colors fall back to fixed defaults. A value that fails the hex check is
            // skipped and leaves the view's current color in place, while a value that passes the
            // check but still makes parseColor throw is replaced by the same default.
            val textColor = uiModel.badgeTextColor ?: "#16AA51"
            val bgColor = uiModel.badgeBackgroundColor ?: "#E6F1EA"

            try {
                if (Utils.isNotEmpty(textColor) && textColor.isHexColor()) {
                    binding.subtitleText.setTextColor(Color.parseColor(textColor))
                }
            } catch (e: IllegalArgumentException) {
                binding.subtitleText.setTextColor(Color.parseColor("#16AA51"))
            }

            try {
                if (Utils.isNotEmpty(bgColor) && bgColor.isHexColor()) {
                    binding.subtitleText.backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor(bgColor))
                }
            } catch (e: IllegalArgumentException) {
                binding.subtitleText.backgroundTintList =
                    ColorStateList.valueOf(Color.parseColor("#E6F1EA"))
            }
        } ?: run { binding.subtitleText.visibility = View.GONE }

        if (uiModel.driverName.isNullOrBlank()) {
            binding.includedContent.root.visibility = View.GONE
            binding.topDivider.visibility = View.GONE
        } else {
            binding.includedContent.root.visibility = View.VISIBLE
            binding.topDivider.visibility = View.VISIBLE

            binding.includedContent.infoTitle.text = uiModel.driverName

            // The avatar is circle-cropped and shows the placeholder drawable while it loads.
            Glide.with(binding.includedContent.root)
                .load(uiModel.driverImageUrl)
                .placeholder(DrawableRes.driverAvatarPlaceholder)
                .circleCrop()
                .into(binding.includedContent.leadingIcon)

            val ratingView = binding.includedContent.infoText
            if (uiModel.driverRating != null) {
                ratingView.visibility = View.VISIBLE
                ratingView.text = uiModel.driverRating
            } else {
                ratingView.visibility = View.GONE
            }

            // Non-empty vehicle text gets a trailing bullet, so "Sedan" becomes "Sedan •"; empty
            // text stays empty.
            var vehicleText = uiModel.driverVehicle
            if (Utils.isNotEmpty(vehicleText)) {
                vehicleText += " \u2022"
            }
            binding.includedContent.infoSubtitle.text = vehicleText

            val callImage = binding.includedContent.trailingIcon
            // The button is shown only when a phone number exists. Its click handler passes the
            // number to callListener, and nothing happens if no listener is set.
            if (uiModel.driverPhoneNumber != null) {
                callImage.visibility = View.VISIBLE
                callImage.setOnClickListener {
                    onCallClick(uiModel, callImage, it)
                }
            } else {
                callImage.visibility = View.GONE
            }
        }

        // Rows from an earlier bind are cleared first; otherwise rebinding would append duplicate
        // rows.
        binding.detailsLayout.removeAllViews()
        addLocationRows(uiModel.locations)

        val footer = binding.includedFooter
        if (uiModel.paymentText.isNullOrBlank()) {
            footer.titleText.visibility = View.GONE
            binding.bottomDivider.visibility = View.GONE
        } else {
            footer.titleText.visibility = View.VISIBLE
            footer.titleText.text = uiModel.paymentText
            binding.bottomDivider.visibility = View.VISIBLE
        }

        if (uiModel.paymentAmount != null) {
            footer.detailsLayout.visibility = View.VISIBLE
            footer.valueText.text = uiModel.paymentAmount

            // A bitmap takes priority over the resource id; the id, which defaults to 0, is used
            // only when no bitmap is set.
            uiModel.paymentIconBitmap?.let {
                footer.iconImage.setImageBitmap(it)
            } ?: footer.iconImage.setImageResource(uiModel.paymentIconResId)
        } else {
            footer.detailsLayout.visibility = View.GONE
        }
    }

    private fun onCallClick(uiModel: UiModel, callDriverImage: AppCompatImageView, view: View) {
        // Reads the number from the model at the moment of the tap, not at bind time.
        uiModel.callListener?.dialNumber(callDriverImage.context, uiModel.driverPhoneNumber!!)
    }

    /**
     * Builds one divider row per location, in list order, and appends it to detailsLayout; an
     * empty list adds nothing.
     */
    private fun addLocationRows(locations: List<LocationDetails>) {
        for ((index, locationInfo) in locations.withIndex()) {
            val inflater = LayoutInflater.from(binding.root.context)
            val locationBinding = DualDividerBinding.inflate(inflater, null, false)

            // The first row hides its top divider and the last row drops its bottom one, so a
            // single row loses both.
            if (index == 0) {
                locationBinding.topDivider.visibility = View.INVISIBLE
            }
            if (index == locations.size - 1) {
                locationBinding.bottomDivider.visibility = View.GONE
            }

            locationBinding.labelText.text = locationInfo.address
            // Pickup rows tint the icon with pickupColor and drop rows with dropColor; the when
            // covers both enum values.
            val iconTint = when (locationInfo.type) {
                LocationType.PICKUP -> ColorRes.pickupColor
                LocationType.DROP -> ColorRes.dropColor
            }
            locationBinding.iconImage.setColorFilter(
                ContextCompat.getColor(locationBinding.iconImage.context, iconTint)
            )

            binding.detailsLayout.addView(locationBinding.root)
        }
    }

    data class LocationDetails(val address: String, val type: LocationType)

    enum class LocationType {
        PICKUP,
        DROP
    }

    /**
     * Plain mutable holder that bind reads field by field; null or blank strings hide the matching
     * views.
     */
    class UiModel {
        var title: String? = null
        var subtitle: String? = null

        var badgeText: String? = null
        var badgeBackgroundColor: String? = null
        var badgeTextColor: String? = null

        var locations: List<LocationDetails> = emptyList()

        var paymentText: String? = null
        var paymentAmount: String? = null

        var paymentIconResId: Int = 0
        var paymentIconBitmap: Bitmap? = null

        var driverName: String? = null
        var driverRating: String? = null
        /**
         * Non-null with an empty default, so the vehicle line can be blank even when a driver is
         * shown.
         */
        var driverVehicle: String = ""
        var driverPhoneNumber: String? = null

        var driverImageUrl: String? = null

        var callListener: DriverCallListener? = null
    }

    /**
     * Implemented by the host to place the call; it receives the call button's context.
     */
    interface DriverCallListener {
        fun dialNumber(context: Context, mobileNumber: String)
    }
}
