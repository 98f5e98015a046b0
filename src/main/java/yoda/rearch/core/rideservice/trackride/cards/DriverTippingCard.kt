/*
 * Shows a driver-tipping nudge as an Epoxy model: when uiModel carries DriverTippingCardData, bind
 * logs an analytics event and fills the title, description and image. The holder finds its three
 * views by id and builds the image transform options once in bindView, and bind reuses them.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import yoda.rearch.core.rideservice.trackride.TrackRideAnalytics
import yoda.rearch.models.track.DriverTippingCardData

@EpoxyModelClass(layout = R.layout.layout_tipping)
abstract class DriverTippingCard : EpoxyModelWithHolder<DriverTippingCard.DriverTippingCardHolder>() {

    class UiModel {
        var trackModel: DriverTippingCardData? = null
    }

    @EpoxyAttribute
    var uiModel: UiModel? = null

    override fun bind(holder: DriverTippingCardHolder) {
        // When uiModel or its trackModel is null, bind does nothing, not even analytics, and the
        // views keep earlier content.
        val tippingCard = uiModel?.trackModel
        if (tippingCard != null) {
            // Fired on each bind, so rebinding the same card logs the nudge again.
            TrackRideAnalytics().trackRideNudgeShown()
            holder.txtTitle.text = tippingCard.header
            holder.txtDescription.text = tippingCard.text
            // Glide applies CenterCrop, then RoundedCorners, before placing the image.
            Glide.with(holder.imageView).load(tippingCard.image).apply(holder.requestOptions).into(holder.imageView)
        }
    }

    inner class DriverTippingCardHolder : EpoxyHolder() {
        lateinit var txtTitle: AppCompatTextView
        lateinit var requestOptions: RequestOptions
        lateinit var txtDescription: AppCompatTextView
        lateinit var imageView: AppCompatImageView

        /**
         * The lateinit fields are only set here, so they must not be read before bindView has run.
         */
        override fun bindView(itemView: View) {
            requestOptions = RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt()),
            )
            txtTitle = itemView.findViewById(R.id.driverTippingTitle)
            txtDescription = itemView.findViewById(R.id.driverTippingDescription)
            imageView = itemView.findViewById(R.id.driverTippingImageView)
        }
    }
}
