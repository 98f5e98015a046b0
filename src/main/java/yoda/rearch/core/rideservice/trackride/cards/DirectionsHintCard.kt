/*
 * Epoxy model that fills a direction hint card from uiModel when bound: the pickup notes' header,
 * subText and cta go into the title, description and footer, and a click on the footer goes to the
 * listener. HintViewHolder creates the view binding in bindView, which bind then uses. With
 * uiModel null, bind leaves the views unchanged.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.DirectionCardBinding
import daltetia.utils.setAppCompatTextViewHeading
import yoda.extensions.StringUtils
import yoda.extensions.setDebounceClickListener
import yoda.rearch.models.track.TrackResponseModel

abstract class DirectionsHintCard : EpoxyModelWithHolder<DirectionsHintCard.HintViewHolder>() {

    var uiModel: UiModel? = null
    override fun bind(holder: HintViewHolder) {
        uiModel?.let {
            with(holder.binding) {
                // The status image is shown only when action matches "update" through
                // StringUtils.isEqual. A null directionInfo or any other action hides it.
                if (it.directionInfo != null) {
                    if (StringUtils.isEqual("update", it.directionInfo?.action)) {
                        imgDirectionHintStatus.visibility = View.VISIBLE
                    } else {
                        imgDirectionHintStatus.visibility = View.GONE
                    }
                } else {
                    imgDirectionHintStatus.visibility = View.GONE
                }

                txtDirectionCardTitle.text = it.directionInfo?.directionInfo?.header
                txtDirectionCardTitle.setAppCompatTextViewHeading()
                txtDirectionDesc.text = it.directionInfo?.directionInfo?.subText
                txtDirectionCardFooter.text = it.directionInfo?.directionInfo?.cta
                // The listener is read from the UiModel at click time, so replacing it on the same
                // UiModel takes effect without rebinding. A null listener makes the click do
                // nothing.
                txtDirectionCardFooter.setDebounceClickListener { it.listener?.onHintClick() }

            }
        }
    }

    class UiModel {
        var directionInfo: TrackResponseModel.PickupNotes? = null
        var listener: DirectionsHintListener? = null
    }

    protected override fun getDefaultLayout(): Int {
        return 0
    }

    inner class HintViewHolder : EpoxyHolder() {
        lateinit var binding: DirectionCardBinding
        override fun bindView(itemView: View) {
            binding = DirectionCardBinding.bind(itemView)
        }
    }

    interface DirectionsHintListener {
        fun onHintClick()
    }
}
