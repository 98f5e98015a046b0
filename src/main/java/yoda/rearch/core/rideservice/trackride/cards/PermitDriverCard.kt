/*
 * Binds a driver and car info card with a chat strip, as an Epoxy model with a view holder. Each
 * holder builds its view binding and a center-crop, rounded-corner image option once, in bindView.
 * Every bind then copies the fields of uiModel onto those views, loads both images and hands the
 * chat views and chatData to ChatStripUiRenderer. When uiModel is null, bind leaves the holder's
 * views as they were. Clicks go to the listener objects held on uiModel, so a new model brings new
 * handlers.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.DriverInfoBinding
import com.lorvinor.customer.databinding.NewMessageBinding
import daltetia.utils.CabImageUtils
import yoda.extensions.loadImageWithOptions
import yoda.extensions.setDebounceClickListenerWithView
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

abstract class PermitDriverCard : EpoxyModelWithHolder<PermitDriverCard.ViewHolder>() {

    @EpoxyAttribute
    var uiModel: UiModel? = null

    class ViewHolder : EpoxyHolder() {

        lateinit var binding: DriverInfoBinding
        /**
         * Built once per holder and shared by both image loads. The corner radius comes from
         * dk_margin_25, converted from pixels to an int.
         */
        lateinit var requestOptions: RequestOptions

        override fun bindView(itemView: View) {
            binding = DriverInfoBinding.bind(itemView)
            requestOptions = RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(
                    itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt()
                )
            )
        }
    }

    /**
     * A mutable holder that callers fill before setting it as the Epoxy attribute. Every field can
     * be null.
     */
    class UiModel {
        var carType: String? = null
        var driverImageUrl: String? = null
        var carImageUrl: String? = null

        var driverName: String? = null
        var driverTitle: String? = null
        var carModel: String? = null
        var carColor: String? = null

        var etaText: String? = null

        var driverImageListener: DriverCard.OnViewClickListener? = null
        var infoItems: ArrayList<TrackResponseModel.AdditionalDetail?>? = null
        var infoIconListener: DriverCard.InfoClickListener? = null

        var chatData: ChatStripUiRenderer.DataModel? = null
    }

    override fun bind(holder: ViewHolder) {
        uiModel?.apply {
            with(holder.binding) {
                // Texts are assigned by role: the rating text shows driverTitle, the reg-lead text
                // shows carColor and the permit-detail text shows etaText.
                driverNameText.text = driverName
                driverRatingText.text = driverTitle
                carRegLeadText.text = carColor
                carNameText.text = carModel
                permitDetailText.text = etaText

                imgDriver.setDebounceClickListenerWithView { driverImageListener?.onClick(it) }

                // Holders are recycled, so the info icon is reset to hidden with no click handler
                // first. It comes back only when this model has a non-empty infoItems list.
                imgInfoIcon.visibility = View.GONE
                imgInfoIcon.setOnClickListener(null)
                infoItems?.let {
                    if (ObjectsUtils.isNotEmptyList(it)) {
                        imgInfoIcon.visibility = View.VISIBLE
                        imgInfoIcon.setDebounceClickListenerWithView { infoIconListener?.onClick(it) }
                    }
                }

                // A null or failed driverImageUrl falls back to the default driver drawable.
                imgDriver.loadImageWithOptions(
                    driverImageUrl,
                    R.drawable.icr_driver_default_image,
                    holder.requestOptions
                )

                // The car fallback is chosen from carType, so cards with no carImageUrl still show
                // a category-specific image.
                imgCar.loadImageWithOptions(
                    carImageUrl,
                    CabImageUtils.getCategoryResId(carType),
                    holder.requestOptions
                )

                NewMessageBinding.bind(holder.binding.root)

                // The chat strip is drawn through its own renderer, from views in the nested
                // chatView binding plus imgContact. Any state that renderer sets stays on recycled
                // holders until the next render.
                ChatStripUiRenderer.render(ChatStripUiRenderer.ChatStripViews(holder.binding.chatView.main,
                    holder.binding.chatView.newMessageContainer,
                    holder.binding.chatView.tvNewMessage,
                    holder.binding.imgContact,
                    holder.binding.chatView.imgArrow,
                    chatData, holder.binding.chatView.smartReplyTextView,
                    holder.binding.chatView.smartReplySentView,
                    holder.binding.chatView.smartReplyContainer,
                    holder.binding.chatView.rightArrowView,
                    holder.binding.chatView.loader))
            }
        }
    }
}

// The binding names the texts after their ids (tv_driver_name ...); the card calls them by role.
private val DriverInfoBinding.driverNameText get() = tvDriverName
private val DriverInfoBinding.driverRatingText get() = tvDriverRating
private val DriverInfoBinding.carRegLeadText get() = tvCarRegLead
private val DriverInfoBinding.carNameText get() = tvCarName
private val DriverInfoBinding.permitDetailText get() = tvPermitDetail
