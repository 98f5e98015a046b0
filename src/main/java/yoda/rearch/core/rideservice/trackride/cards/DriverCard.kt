/*
 * Epoxy model that binds the driver_details layout for a tracked ride: driver and car images,
 * name, rating, vehicle text, tag badges, an info icon and the chat strip. The holder creates the
 * view binding and one shared Glide RequestOptions when its view is bound, and bind reads every
 * value from the UiModel attribute. While the driver name is empty, a shimmer replaces the details
 * layout. Chat rendering is handed to ChatStripUiRenderer.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.DriverDetailsBinding
import daltetia.utils.CabImageUtils
import daltetia.widget.BadgeData
import yoda.extensions.loadImageWithOptions
import yoda.extensions.setDebounceClickListenerWithView
import yoda.rearch.models.track.TrackResponseModel
import yoda.utils.ObjectsUtils

@EpoxyModelClass(layout = R.layout.driver_details)
abstract class DriverCard : EpoxyModelWithHolder<DriverCard.DriverHolder>() {

    /**
     * UiModel has no equals override, so Epoxy compares it by reference: only a new instance makes
     * the model count as changed.
     */
    @EpoxyAttribute
    var uiModel: UiModel? = null

    inner class DriverHolder : EpoxyHolder() {

        lateinit var binding: DriverDetailsBinding
        /**
         * Built once per holder and reused on every bind for both images. It applies a center
         * crop, then rounded corners whose radius is the dk_margin_25 dimension truncated to whole
         * pixels.
         */
        lateinit var requestOptions: RequestOptions

        override fun bindView(itemView: View) {
            binding = DriverDetailsBinding.bind(itemView)
            requestOptions = RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(
                    itemView.context.resources.getDimension(
                        R.dimen.dk_margin_25
                    ).toInt()
                )
            )
        }
    }

    class UiModel {
        var carType: String? = null
        var driverImageUrl: String? = null
        var carImageUrl: String? = null
        var driverName: String? = null
        var rating: String? = null
        var tagline: String? = null
        var vehicleInfo: String? = null
        /**
         * Only whether the list is empty is read here: a non-empty list shows the info icon.
         */
        var trackSteps: ArrayList<TrackResponseModel.AdditionalDetail>? = null
        var infoClickListener: InfoClickListener? = null
        var chatData: ChatStripUiRenderer.DataModel? = null
        var proText: String? = null
        var temperatureText: String? = null
        /**
         * This is not a tag itself. It is passed to the temperature badge only when
         * temperatureText is set.
         */
        var temperatureValue : String? = null
        var vaccineText: String? = null
        var chatEnabled: Boolean = false
    }

    /**
     * Does nothing when uiModel is null. Otherwise each bind sets the shimmer, info icon and badge
     * visibility again, so recycled holders are reset.
     */
    override fun bind(holder: DriverHolder) {
        uiModel?.let { uiModel ->
            holder.binding.run {
                val shimmerLoader = holder.binding.shimmerLoader
                // shimmer is shown until the driver name is known
                if (ObjectsUtils.isNotEmpty(uiModel.driverName)) {
                    shimmerLoader.stopShimmer()
                    shimmerLoader.visibility = View.GONE
                    holder.binding.layoutDriverDetails.visibility = View.VISIBLE
                } else {
                    shimmerLoader.startShimmer()
                    shimmerLoader.visibility = View.VISIBLE
                    holder.binding.layoutDriverDetails.visibility = View.GONE
                }
                (holder.binding as DriverDetailsBinding).tvDriverName.text = uiModel.driverName
                (holder.binding as DriverDetailsBinding).tvDriverRating.text = uiModel.rating
                (holder.binding as DriverDetailsBinding).tvCarRegLead.text = uiModel.vehicleInfo
                (holder.binding as DriverDetailsBinding).tvCarName.text = uiModel.tagline
                
                val driverImage = holder.binding.imgDriver
                val resources = holder.binding.root.context.resources
                val carWidth = resources.getDimensionPixelSize(R.dimen.dk_const_80)
                val margin = resources.getDimension(R.dimen.dk_margin_68).toInt()
                val carType = uiModel.carType
                // A carType containing "auto" (case-sensitive) gets the dk_margin_58 right margin.
                // Any other value, null included, gets dk_margin_68 truncated to pixels. For
                // example, "auto" gives dk_margin_58 and null gives dk_margin_68.
                val marginPx = if (carType!= null && carType.contains("auto")) {
                    resources.getDimensionPixelSize(R.dimen.dk_margin_58)

                } else {
                    margin
                }
                
                holder.binding.imgCar.layoutParams.width = carWidth

                // The cast requires imgDriver's params to be ConstraintLayout params. setMargins
                // overwrites all four margins, so only the right margin stays non-zero.
                val marginLayoutParams: ViewGroup.MarginLayoutParams = holder.binding.imgDriver.layoutParams as ConstraintLayout.LayoutParams
                marginLayoutParams.setMargins(0,0,marginPx,0)
                holder.binding.imgDriver.layoutParams = marginLayoutParams
                // This is a copy of imgDriver's params, so the inner ring shares its
                // size, constraints and margins.
                holder.binding.driverImgInnerRing.layoutParams = ConstraintLayout.LayoutParams(marginLayoutParams as ConstraintLayout.LayoutParams)
                // Both images use the holder's shared RequestOptions. The driver image is given
                // icr_driver_default_image, and the car image gets a drawable id chosen from
                // carType by CabImageUtils.
                driverImage.loadImageWithOptions(uiModel.driverImageUrl, R.drawable.icr_driver_default_image, holder.requestOptions)
                val carImage = holder.binding.imgCar
                carImage.loadImageWithOptions(uiModel.carImageUrl, CabImageUtils.getCategoryResId(carType), holder.requestOptions)
                // The click listener is set only when there are steps and is removed otherwise, so
                // a recycled holder keeps no listener from an earlier UiModel.
                if (ObjectsUtils.isNotEmptyList(uiModel.trackSteps)) {
                    holder.binding.imgInfoIcon.visibility = View.VISIBLE
                    holder.binding.imgInfoIcon.setDebounceClickListenerWithView {
                        uiModel.infoClickListener?.onClick(it)
                    }
                } else {
                    holder.binding.imgInfoIcon.visibility = View.GONE
                    holder.binding.imgInfoIcon.setOnClickListener(null)
                }
                // Tags are added in the fixed order pro, temperature, vaccine, each only when its
                // text is non-null, so an empty string still adds a badge. For example, proText
                // and vaccineText set with temperatureText null gives two badges: default, then
                // highlight.
                val driverTagsList : MutableList<DriverTags> = mutableListOf()
                uiModel.proText?.let { driverTagsList.add(DriverTags(it,"pro")) }
                uiModel.temperatureText?.let { driverTagsList.add(DriverTags(it,"temperature")) }
                uiModel.vaccineText?.let { driverTagsList.add(DriverTags(it,"vaccine")) }
                if (driverTagsList.isNotEmpty()) {
                    // each tag key maps to its own badge style
                    val badgeList = mutableListOf<BadgeData>()
                    driverTagsList.forEach {
                        when (it.tagKey) {
                            "pro" -> {
                                badgeList.add(holder.binding.badge.createDefaultBadge(it.tagName))
                            }
                            "temperature" -> {
                                badgeList.add(
                                    holder.binding.badge.createTempLevelBadge(
                                        it.tagName,
                                        uiModel.temperatureValue
                                    )
                                )
                            }
                            "vaccine" -> {
                                badgeList.add(holder.binding.badge.createHighlightBadge(it.tagName))
                            }
                        }
                    }
                    // All badges go to setData in one call. With no tags, the badge view is hidden
                    // instead.
                    holder.binding.badge.setData(*badgeList.toTypedArray())
                    holder.binding.badge.visibility = View.VISIBLE
                } else {
                    holder.binding.badge.visibility = View.GONE
                }
                ChatStripUiRenderer.render(
                    ChatStripUiRenderer.ChatStripViews(
                        holder.binding.chatView.main,
                        holder.binding.chatView.newMessageContainer,
                        holder.binding.chatView.tvNewMessage,
                        holder.binding.imgContact,
                        holder.binding.chatView.arrowView,
                        this@DriverCard.uiModel?.chatData,
                        holder.binding.chatView.smartReplyTextView,
                        holder.binding.chatView.smartReplySentView,
                        holder.binding.chatView.smartReplyContainer,
                        holder.binding.chatView.rightArrowView,
                        holder.binding.chatView.loader,
                        this@DriverCard.uiModel?.chatEnabled
                    )
                )
            }
        }
    }

    interface OnViewClickListener {
        fun onClick(view: View)
    }

    interface InfoClickListener {
        fun onClick(view: View)
    }
}
