/*
 * An Epoxy model that draws a ride's route as a vertical timeline of waypoints, with a row of
 * in-ride action buttons below it. bind hands the UiModel to the holder. The holder's bindUiModel
 * empties both containers and inflates one timeline row per cab waypoint, then builds CTA configs
 * and passes them to bindActionButtons. More than two waypoints give a detailed layout that marks
 * the rider's own pickup and drop and dims steps that have already happened. Two or fewer show
 * only the pickup and drop addresses with coloured dots.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.RouteTimelineBinding
import com.lorvinor.customer.databinding.SharedRouteBinding
import com.lorvinor.customer.daltetia.databinding.FrameTextBinding
import com.lorvinor.paymentsreact.extension.logIfDogfood
import daltetia.search.track.TrackSearchBarCard
import daltetia.search.track.actionbuttons.ActionButtonGenerator
import daltetia.utils.Utils
import yoda.rearch.models.track.TrackResponseModel

@EpoxyModelClass
abstract class SharedRouteCard : EpoxyModelWithHolder<SharedRouteCard.SharedRouteHolder>() {

    /**
     * When this is null, bind does nothing, so the views keep what they showed before.
     */
    @EpoxyAttribute
    var uiModel: UiModel? = null

    /**
     * Keys handed to ActionButtonGenerator.buildButtons: the full set for a normal allocation, and
     * only the cancel key while the allocation is soft.
     */
    private val fullActionKeys = arrayOf("cancel_ride", "support", "share_details")
    private val cancelOnlyKeys = arrayOf("cancel_ride")

    /**
     * Input for one render. tripData supplies the waypoints, pickupAddress and dropAddress supply
     * the text for the rider's own stops, and onActionItemClick receives the tapped action.
     */
    data class UiModel(
        var isChatEnabled: Boolean = false,
        var isSoftAllocation: Boolean = false,
        var canCancelRide: Boolean = false,
        var pickupAddress: String? = null,
        var dropAddress: String? = null,
        val tripData: TrackResponseModel.TripData? = null,
        var ctaConfigs: TrackResponseModel.CtaConfigs? = null,
        var onActionItemClick: TrackSearchBarCard.ActionSelectListener? = null,
    )

    /**Utility function to show timeline vertical connectors**/
    private fun showConnectors(itemBinding: RouteTimelineBinding) {
        // Shows both vertical line segments and both connector views; used for the rider's own
        // stop when it is not at either end of the list.
        itemBinding.timelineVertTop.visibility = View.VISIBLE
        itemBinding.timelineVertBottom.visibility = View.VISIBLE
        itemBinding.timelineTopView.visibility = View.VISIBLE
        itemBinding.timelineBottomView.visibility = View.VISIBLE
    }

    /**Utility function to hide timeline vertical connectors**/
    private fun hideConnectors(itemBinding: RouteTimelineBinding) {
        // Unlike showConnectors, this hides only the top and bottom connector views and keeps both
        // vertical line segments visible; used for another rider's stop in the middle of the list.
        itemBinding.timelineVertTop.visibility = View.VISIBLE
        itemBinding.timelineVertBottom.visibility = View.VISIBLE
        itemBinding.timelineTopView.visibility = View.GONE
        itemBinding.timelineBottomView.visibility = View.GONE
    }

    /**
     * Maps the response's CTA configs into the generator's form. Each ConfigInfo gets the entry's
     * text and a flag that is true only when the entry exists, so a missing contact gives (null,
     * false). Returns null when uiModel or its ctaConfigs is null, and then bindUiModel builds no
     * buttons.
     */
    private fun buildCtaConfigs(): ActionButtonGenerator.CtaConfigs? {
        return uiModel?.ctaConfigs?.let {
            ActionButtonGenerator.CtaConfigs(
                contact = ActionButtonGenerator.ConfigInfo(it.contact?.text, it.contact != null),
                cancel = ActionButtonGenerator.ConfigInfo(it.cancel?.text, it.cancel != null),
                support = ActionButtonGenerator.ConfigInfo(it.support?.text, it.support != null),
                share = ActionButtonGenerator.ConfigInfo(it.share?.text, it.share != null),
                contactSupport = ActionButtonGenerator.ConfigInfo(
                    it.contactSupport?.text,
                    it.contactSupport != null
                )
            )

        }
    }

     // Generates and renders the contextual in-ride action buttons (contact, cancel, support, share) inside the route card.
     // Builds the available action items based on the current configuration and ride state (e.g. soft allocation, cancellation availability).
     // Clears any previously rendered buttons and inflates fresh ones into the container, wiring each button's click to the corresponding action callback on the provided [uiModel].
     // Hides the actions container entirely when chat is disabled for the ride.
    private fun bindActionButtons(
        uiModel: UiModel,
        binding: SharedRouteBinding,
        ctaConfigs: ActionButtonGenerator.CtaConfigs
    ) {
        if (uiModel.isChatEnabled) {
            val actionButtonGenerator = ActionButtonGenerator()
            // Forwards each action the generator reports to the model's listener; if no listener
            // is set, the call is skipped.
            actionButtonGenerator.actionCallback = { action ->
                uiModel.onActionItemClick?.onActionSelected(action)
            }
            val actionList = mutableListOf<ActionButtonGenerator.ActionItem>()
            // Soft allocation limits the keys to cancel only; otherwise cancel, support and share
            // are requested. In both cases the generator fills actionList, which starts empty.
            if (uiModel.isSoftAllocation) {
                actionButtonGenerator.buildButtons(
                    cancelOnlyKeys,
                    actionList,
                    uiModel.canCancelRide,
                    false,
                    ctaConfigs
                )
            } else {
                actionButtonGenerator.buildButtons(
                    fullActionKeys,
                    actionList,
                    uiModel.canCancelRide,
                    false,
                    ctaConfigs
                )
            }
            // Cleared before adding, so a rebind does not stack a second set of buttons onto the
            // same container.
            binding.bottomActionLayout.removeAllViews()
            // Each ActionItem destructures into a label, a drawable resource for the left icon,
            // and the handler wired to the whole frame.
            for ((actionName, actionDrawable, onAction) in actionList) {
                val itemBinding = FrameTextBinding.inflate(
                    LayoutInflater.from(
                        binding.bottomActionLayout.context
                    )
                )
                itemBinding.frameLayout.setOnClickListener { onAction.invoke() }
                itemBinding.textView.text = actionName
                // The zeros leave the top, right and bottom sides without a drawable.
                itemBinding.textView.setCompoundDrawablesWithIntrinsicBounds(
                    actionDrawable,
                    0,
                    0,
                    0
                )
                binding.bottomActionLayout.addView(itemBinding.root)
            }
            binding.bottomActionLayout.visibility = View.VISIBLE
        } else {
            binding.bottomActionLayout.removeAllViews()
            binding.bottomActionLayout.visibility = View.GONE
        }
    }

    /**
     * Styles one timeline row. If hasHappened is true, the row gets the gray tick and both texts
     * are dimmed to 0.56 alpha. False or null gives defaultImageRes at full alpha.
     */
    private fun applyStepState(
        itemBinding: RouteTimelineBinding,
        hasHappened: Boolean?,
        defaultImageRes: Int
    ) {
        if (hasHappened == true) {
            itemBinding.timelineImage.setImageResource(R.drawable.sr_completed_gray_tick)
            itemBinding.timelineTitle.alpha = 0.56f
            itemBinding.timelineSubTitle.alpha = 0.56f
        } else {
            itemBinding.timelineImage.setImageResource(defaultImageRes)
            itemBinding.timelineTitle.alpha = 1.0f
            itemBinding.timelineSubTitle.alpha = 1.0f
        }
    }

    override fun bind(holder: SharedRouteHolder) {
        uiModel?.let { holder.bindUiModel(it) }
    }

    inner class SharedRouteHolder : EpoxyHolder() {
        /**
         * Assigned in bindView; bindUiModel reads it, so bindView must run first.
         */
        lateinit var binding: SharedRouteBinding

        override fun bindView(view: View) {
            binding = SharedRouteBinding.bind(view)
        }

        fun bindUiModel(uiModel: UiModel) {
            // Both containers are emptied and the actions hidden first, so rows and buttons from
            // an earlier bind never remain; bindActionButtons makes the actions visible again only
            // if it runs with chat enabled.
            binding.sharedRouteTimelineLayout.removeAllViews()
            binding.bottomActionLayout.removeAllViews()
            binding.bottomActionLayout.visibility = View.GONE
            uiModel.tripData?.let { routeInfo ->
                val cabWayPoints = routeInfo.cabWayPoints ?: return
                for ((index, cabWayPoint) in cabWayPoints.withIndex()) {
                    logIfDogfood("ola_share", "list size : " + cabWayPoints.size)
                    logIfDogfood("ola_share", "index: $index")
                    // A fresh row is inflated for every waypoint and appended at the end of the
                    // iteration, so rows appear in waypoint order.
                    val timelineItem = RouteTimelineBinding.inflate(
                        LayoutInflater.from(binding.sharedRouteTimelineLayout.context)
                    )
                    // The first row gets no top margin and later rows get dk_margin_16. The
                    // bottomMargin writes further down go to this same params object.
                    val params = timelineItem.timelineTitle.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin =
                        if (index == 0) 0 else timelineItem.timelineTitle.context.resources.getDimensionPixelSize(
                            R.dimen.dk_margin_16
                        )
                    timelineItem.timelineTitle.layoutParams = params
                    // More than two waypoints means a shared route. For example, pickup(own),
                    // pickup(other), drop(other), drop(own) read as Your Pickup, Pickup <name>,
                    // Drop <name>, Your Drop. Two or fewer waypoints take the simple branch below.
                    if (cabWayPoints.size > 2) {
                        // The title is written again on each iteration with the same value; an
                        // empty title leaves the header views untouched here.
                        if (Utils.isNonEmpty(routeInfo.title)) {
                            binding.sharedRouteTitle.text = routeInfo.title
                            binding.sharedRouteTitle.visibility = View.VISIBLE
                            binding.sharedRouteViewOne.visibility = View.VISIBLE
                        }
                        // Label for another rider's stop: "Pickup " or "Drop " followed by the
                        // waypoint name; a null name leaves only the prefix. A state other than
                        // pickup or drop gets no text, and its row is added with the layout's
                        // defaults.
                        val builder = StringBuilder()
                        if (cabWayPoint.state == "pickup") {
                            builder.append("Pickup ")
                            val pickupName = cabWayPoint.name ?: ""
                            builder.append(pickupName)
                        } else if (cabWayPoint.state == "drop") {
                            builder.append("Drop ")
                            val dropName = cabWayPoint.name ?: ""
                            builder.append(dropName)
                        }
                        if (cabWayPoint.state == "pickup") {
                            // Only a currentBooking of true marks the rider's own stop, shown with
                            // its address as the subtitle; null is handled like another rider's
                            // stop.
                            if (cabWayPoint.currentBooking == true) {
                                timelineItem.timelineTitle.text = "Your Pickup"
                                timelineItem.timelineSubTitle.visibility = View.VISIBLE
                                timelineItem.timelineSubTitle.text = uiModel.pickupAddress
                                applyStepState(timelineItem, cabWayPoint.hasHappened, R.drawable.dk_icon_green_map_pick)
                                // The first row hides everything above its marker and keeps the
                                // line and connector below it, which starts the timeline.
                                if (index == 0) {
                                    timelineItem.timelineVertTop.visibility = View.GONE
                                    timelineItem.timelineVertBottom.visibility = View.VISIBLE
                                    timelineItem.timelineTopView.visibility = View.GONE
                                    timelineItem.timelineBottomView.visibility = View.VISIBLE
                                } else {
                                    showConnectors(timelineItem)
                                }
                            } else {
                                // Another rider's pickup shows only the name label, with extra
                                // bottom spacing and the generic ride marker.
                                timelineItem.timelineTitle.text = builder
                                timelineItem.timelineSubTitle.visibility = View.GONE
                                params.bottomMargin =
                                    timelineItem.timelineTitle.context.resources.getDimensionPixelSize(
                                        R.dimen.dk_margin_16
                                    )
                                applyStepState(timelineItem, cabWayPoint.hasHappened, R.drawable.icr_ride_marker)
                                // At index 0 both connector views are hidden and only the lower
                                // vertical line stays; elsewhere hideConnectors keeps both
                                // vertical lines.
                                if (index == 0) {
                                    timelineItem.timelineVertTop.visibility = View.GONE
                                    timelineItem.timelineVertBottom.visibility = View.VISIBLE
                                    timelineItem.timelineTopView.visibility = View.GONE
                                    timelineItem.timelineBottomView.visibility = View.GONE
                                } else {
                                    hideConnectors(timelineItem)
                                }
                            }
                        } else if (cabWayPoint.state == "drop") {
                            if (cabWayPoint.currentBooking == true) {
                                timelineItem.timelineTitle.text = "Your Drop"
                                timelineItem.timelineSubTitle.visibility = View.VISIBLE
                                timelineItem.timelineSubTitle.text = uiModel.dropAddress
                                applyStepState(timelineItem, cabWayPoint.hasHappened, R.drawable.dk_icon_red_map_pick)
                                // The last row ends the timeline, so the line and connector below
                                // its marker are hidden and the upper ones kept.
                                if (index == cabWayPoints.size - 1) {
                                    timelineItem.timelineVertTop.visibility = View.VISIBLE
                                    timelineItem.timelineVertBottom.visibility = View.GONE
                                    timelineItem.timelineTopView.visibility = View.VISIBLE
                                    timelineItem.timelineBottomView.visibility = View.GONE
                                } else {
                                    showConnectors(timelineItem)
                                }
                            } else {
                                timelineItem.timelineTitle.text = builder
                                timelineItem.timelineSubTitle.visibility = View.GONE
                                params.bottomMargin =
                                    timelineItem.timelineTitle.context.resources.getDimensionPixelSize(
                                        R.dimen.dk_margin_16
                                    )
                                applyStepState(timelineItem, cabWayPoint.hasHappened, R.drawable.icr_ride_marker)
                                // As with pickups, another rider's drop in the last row keeps only
                                // the upper vertical line.
                                if (index == cabWayPoints.size - 1) {
                                    timelineItem.timelineVertTop.visibility = View.VISIBLE
                                    timelineItem.timelineVertBottom.visibility = View.GONE
                                    timelineItem.timelineTopView.visibility = View.GONE
                                    timelineItem.timelineBottomView.visibility = View.GONE
                                } else {
                                    hideConnectors(timelineItem)
                                }
                            }
                        }
                    } else {
                        // The simple route shows the header only when there is a title, hides the
                        // divider and both connector views, and labels the rows with the rider's
                        // pickup and drop addresses.
                        if (Utils.isNonEmpty(routeInfo.title)) {
                            binding.sharedRouteTitle.text = routeInfo.title
                            binding.sharedRouteTitle.visibility = View.VISIBLE
                        } else {
                            binding.sharedRouteTitle.visibility = View.GONE
                        }
                        binding.sharedRouteViewOne.visibility = View.GONE
                        timelineItem.timelineTopView.visibility = View.GONE
                        timelineItem.timelineBottomView.visibility = View.GONE
                        if (cabWayPoint.state == "pickup") {
                            timelineItem.timelineTitle.text = uiModel.pickupAddress
                            // Passing false always gives the undimmed style with a dot icon, so
                            // hasHappened is ignored in this layout.
                            applyStepState(timelineItem, false, R.drawable.green_dot)
                            // Only a pickup in the first row hides the upper line; a pickup
                            // elsewhere keeps the layout's default vertical lines.
                            if (index == 0) {
                                timelineItem.timelineVertTop.visibility = View.GONE
                                timelineItem.timelineVertBottom.visibility = View.VISIBLE
                            }
                        } else if (cabWayPoint.state == "drop") {
                            timelineItem.timelineTitle.text = uiModel.dropAddress
                            applyStepState(timelineItem, false, R.drawable.red_dot)
                            params.bottomMargin =
                                timelineItem.timelineTitle.context.resources.getDimensionPixelSize(
                                    R.dimen.dk_margin_16
                                )
                            // Only a drop in the last row hides the lower line, which closes the
                            // timeline.
                            if (index == cabWayPoints.size - 1) {
                                timelineItem.timelineVertTop.visibility = View.VISIBLE
                                timelineItem.timelineVertBottom.visibility = View.GONE
                            }
                        }
                    }
                    binding.sharedRouteTimelineLayout.addView(timelineItem.root)
                }
            }
            // Action buttons are built after the timeline, and only when the model carries
            // ctaConfigs; otherwise the actions stay hidden from the reset at the top.
            val ctaConfigs = buildCtaConfigs()
            ctaConfigs?.let { bindActionButtons(uiModel, binding, it) }
        }
    }
}
