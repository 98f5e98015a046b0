/*
 * Renders a trip card as an Epoxy model: a shimmer placeholder until a driver name is present,
 * then the driver's name, subtitle and photo, a title and footer, a three-segment progress bar
 * driven by the status string, and a chat strip. The holder's bindView runs once per view to
 * create the binding and the rounded-corner image options, and bind then fills those views from
 * uiModel. The progressAnimator field tracks one running animator between binds, so each status
 * branch cancels it before starting a new segment animation.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.animation.ValueAnimator
import android.view.View
import android.widget.ProgressBar
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.facebook.shimmer.ShimmerFrameLayout
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.TripProgressBinding
import yoda.extensions.loadImageWithOptions
import yoda.utils.ObjectsUtils

@EpoxyModelClass(layout = R.layout.trip_progress)
abstract class DriverCardT2 : EpoxyModelWithHolder<DriverCardT2.DriverCardT2Holder>() {

    /**
     * Plain mutable carrier for the card's data; every field is nullable and bind reads each one
     * as is.
     */
    class UiModel {
        var title: String? = null

        var footer: String? = null

        var name: String? = null

        var subtitle: String? = null

        var imageUrl: String? = null

        var chatData: ChatStripUiRenderer.DataModel? = null

        /**
         * Matched in bind against three exact strings; null or any other value leaves all three
         * progress bars as they were.
         */
        var status: String? = null
    }

    @EpoxyAttribute
    var uiModel: UiModel? = null

    /**
     * Only the most recently started animator is kept, so cancelAnimation can stop it on the next
     * bind.
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * Animates an integer from 0 to 100 over 2000 ms and writes each frame into the given bar; the
     * caller keeps the returned animator so it can be cancelled.
     */
    private fun startProgressAnimation(progressBar: ProgressBar): ValueAnimator {
        val animator = ValueAnimator.ofInt(0, 100)
        animator.duration = 2000 // 2 seconds
        animator.addUpdateListener { updateProgress(progressBar, it) }
        animator.start() // Start the animation
        return animator // return animator to cancel it later
    }

    private fun updateProgress(progressBar: ProgressBar, valueAnimator: ValueAnimator) {
        // The cast holds because ofInt produces Int values.
        val animatedValue = valueAnimator.animatedValue as Int
        progressBar.progress = animatedValue
    }

    private fun animateProgress(progressBar: ProgressBar) {
        // This replaces the stored reference, so any earlier animator has to be cancelled first,
        // as each status branch in bind does, or it is no longer reachable from here.
        progressAnimator = startProgressAnimation(progressBar)
    }

    private fun cancelAnimation() {
        progressAnimator?.cancel()
    }

    override fun bind(holder: DriverCardT2Holder) {
        // With no uiModel nothing is bound, and the views keep whatever an earlier bind left in
        // them.
        val delivery = uiModel ?: return
        //validation string check
        (holder.binding.shimmerLoader as ShimmerFrameLayout).apply {
            // A non-empty name counts as loaded: the shimmer stops and hides and the details show;
            // otherwise the shimmer runs and the details stay hidden.
            if (ObjectsUtils.isNotEmpty(delivery?.name)) {
                this.stopShimmer()
                this.visibility = View.GONE
                holder.binding.layoutDriverDetails.visibility = View.VISIBLE
            } else {
                this.startShimmer()
                this.visibility = View.VISIBLE
                holder.binding.layoutDriverDetails.visibility = View.GONE
            }
        }

        holder.binding.apply {
            tvDriverName.text = delivery.name
            tvEstimatedDelivery.text = delivery.subtitle
            // imageUrl is passed even when null, together with the default driver drawable and the
            // holder's crop-and-round options.
            delivery.imageUrl.also {
                imgDriver.loadImageWithOptions(
                    it,
                    R.drawable.icr_driver_default_image,
                    holder.requestOptions,
                )
            }
        }

        holder.binding.tvIntripBaseText.text = delivery.title
        holder.binding.tvIntripSubText.text = delivery.footer

        // Each status fills the finished segments, animates the current one and zeroes the rest;
        // for example, CLIENT_LOCATED sets start to 100, animates middle from 0 to 100 over 2
        // seconds and sets end to 0.
        when (delivery.status) {
            "CALL_DRIVER" -> {
                cancelAnimation()
                animateProgress(holder.binding.progressBarStart)
                holder.binding.progressBarMiddle.progress = 0
                holder.binding.progressBarEnd.progress = 0
            }
            "CLIENT_LOCATED" -> {
                cancelAnimation()
                holder.binding.progressBarStart.progress = 100
                animateProgress(holder.binding.progressBarMiddle)
                holder.binding.progressBarEnd.progress = 0
            }
            "IN_PROGRESS" -> {
                cancelAnimation()
                holder.binding.progressBarStart.progress = 100
                holder.binding.progressBarMiddle.progress = 100
                animateProgress(holder.binding.progressBarEnd)
            }

        }

        // The chat strip is rendered on every bind, even when chatData is null.
        ChatStripUiRenderer.render(
            ChatStripUiRenderer.ChatStripViews(
                chatView = holder.binding.chatView.main,
                newMessageContainer = holder.binding.chatView.newMessageContainer,
                txtNewMessage = holder.binding.chatView.tvNewMessage,
                contact = holder.binding.imgContact,
                arrow = holder.binding.chatView.arrowView,
                dataModel = delivery.chatData,
                smartReplyTextView = holder.binding.chatView.smartReplyTextView,
                smartReplySentView = holder.binding.chatView.smartReplySentView,
                smartReplyContainer = holder.binding.chatView.smartReplyContainer,
                rightArrowView = holder.binding.chatView.rightArrowView,
                loader = holder.binding.chatView.loader,
            ),
        )
    }

    inner class DriverCardT2Holder() : EpoxyHolder() {


        lateinit var binding: TripProgressBinding
        lateinit var requestOptions: RequestOptions

        override fun bindView(itemView: View) {
            binding = TripProgressBinding.bind(itemView)
            // The corner radius comes from a dimension resource in pixels, truncated to an Int by
            // toInt.
            requestOptions = RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt()),
            )
            itemView.background = itemView.context.getDrawable(R.drawable.bgr_card_white_shadow)
        }
    }

}
