/*
 * Shows a list of driver bids as cards, each with a live countdown to its offer end time. setBids
 * diffs the incoming list against the current one by bidIndex, replaces the contents and
 * dispatches the changes. onBindViewHolder then fills a BidViewHolder, wires the accept and reject
 * buttons to the BidCallback, starts a CountdownTicker and registers an ItemLayoutListener. Every
 * ticker runs on one main-looper handler and re-posts itself each second until the end time
 * passes, when it reports the bid through onBidAccepted. The layout listener logs the card as
 * shown and animates it once the card has a measured size.
 */
package yoda.rearch.allocation.ui

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import daltetia.utils.Utils
import java.util.Date
import java.util.Locale
import yoda.rearch.analytics.BidAnalytics
import yoda.rearch.models.bidding.DriverBidList
import yoda.rearch.myrides.Helper
import yoda.utils.ObjectsUtils

class BidsAdapter(private val context: Context, private val onItemClickListener: BidCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The type is nullable, but lazy creates an empty list, so the ?. guards only protect against
     * null entries inside it.
     */
    private val bids: ArrayList<DriverBidList?>? by lazy { arrayListOf() }
    /**
     * One handler is shared by all tickers, so clearCallbacks can cancel every one of them with a
     * single call.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * With a null token, removeCallbacksAndMessages drops every runnable and message queued on
     * this handler, which stops the tickers of all rows.
     */
    fun clearCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The diff must be computed before bids is cleared, because the DiffUtil callback reads the
     * old list through bids. A null argument empties the adapter.
     */
    fun setBids(bidsModelList: ArrayList<DriverBidList?>?) {
        val diffResult = getDiffResult(bidsModelList)
        bids?.clear()
        bidsModelList?.let { bids?.addAll(it) }
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = bids?.size ?: 0
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as BidViewHolder
        // A null entry returns early and leaves the row showing whatever it was last bound with.
        val bidsModel = bids?.get(position) ?: return
        holder.vehicleImage.setImageResource(Helper.getCabCategoryIcon(bidsModel.categoryId))
        holder.priceText.text = bidsModel.priceText
        // The colour is applied only when it is non-empty and valid; otherwise the text keeps the
        // colour the view already had.
        if (ObjectsUtils.isNotEmpty(bidsModel.priceTextColor) && Utils.isValidColor(bidsModel.priceTextColor)) {
            holder.priceText.setTextColor(Color.parseColor(bidsModel.priceTextColor))
        }
        holder.reachTimeText.text = bidsModel.etaText
        // A null category leaves nameText unchanged; otherwise a bullet is appended, so a category
        // ABC shows as "ABC •".
        bidsModel.categoryModel?.let {
            holder.nameText.text = "$it •"
        }
        holder.ratingText.text = bidsModel.rating
        holder.offerText.text = bidsModel.offerExpiresText
        holder.acceptButton.text = bidsModel.positiveCta
        holder.acceptButton.setOnClickListener { 
            onItemClickListener.onBidUpdated(bidsModel) 
        }
        holder.rejectButton.text = bidsModel.negativeCta
        holder.rejectButton.setOnClickListener { 
            onItemClickListener.onBidRejected(bidsModel) 
        }
        // Every bind replaces the holder's ticker and adds another layout listener; clearCallbacks
        // stops all pending tickers at once.
        startCountdown(bidsModel, holder, position)
        viewHolder.itemView.viewTreeObserver.addOnGlobalLayoutListener(
            ItemLayoutListener(viewHolder.itemView, bidsModel, this, viewHolder)
        )
    }

    /**
     * The holder's previous ticker is removed first, so a rebound row runs only one ticker. If
     * either offer time is missing, no new ticker starts. The progress maximum is the offer's full
     * length: a start of 1,000 ms and an end of 61,000 ms gives a max of 60,000, and each tick
     * then sets the progress to the time left.
     */
    private fun startCountdown(bidsModel: DriverBidList, holder: BidViewHolder, position: Int) {
        holder.countdown?.let { handler.removeCallbacks(it) }
        if (!ObjectsUtils.isNotNull(bidsModel.offerStartTime) || !ObjectsUtils.isNotNull(bidsModel.offerEndTime)) return
        val startDate = Date(bidsModel.offerStartTime!!)
        val endDate = Date(bidsModel.offerEndTime!!)
        val diffMillis = endDate.time - startDate.time
        holder.progressBar.max = diffMillis.toInt()
        val runnable = CountdownTicker(endDate, holder, this, position, bidsModel)
        holder.countdown = runnable
        handler.post(runnable)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.bidding_item_card, parent, false)
        return BidViewHolder(view)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as BidViewHolder).cancelAnimation()
    }

    /**
     * Items match only when both are non-null and share a non-null bidIndex. A null on either side
     * makes DiffUtil treat the pair as one removal and one insertion.
     */
    private fun getDiffResult(updatedSnapList: List<DriverBidList?>?): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return bids?.size ?: 0
            }

            override fun getNewListSize(): Int {
                return updatedSnapList?.size ?: 0
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldModel = bids?.get(oldItemPosition)
                val newModel = updatedSnapList?.get(newItemPosition)
                if (oldModel == null || newModel == null || oldModel.bidIndex == null || newModel.bidIndex == null) return false
                return oldModel.bidIndex == newModel.bidIndex
            }

            // This uses the same bidIndex test as areItemsTheSame, so matched bids count as
            // unchanged and get no change notification even when their other fields differ.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldModel = bids?.get(oldItemPosition)
                val newModel = updatedSnapList?.get(newItemPosition)
                if (oldModel == null || newModel == null || oldModel.bidIndex == null || newModel.bidIndex == null) return false
                return oldModel.bidIndex == newModel.bidIndex
            }
        }, true/*detect move*/)
    }

    /**
     * The animation is loaded fresh on each call and started on the given item view.
     */
    private fun animateItem(itemView: View) {
        val bidAnimation = AnimationUtils.loadAnimation(context, R.anim.bids_animation)
        itemView.startAnimation(bidAnimation)
    }

    /**
     * Waits for a global layout in which the card has a non-zero width and height. Earlier layouts
     * are ignored and keep the listener registered. Once the size is known, it unregisters itself,
     * reports the card as shown with its bidIndex and starts the card animation.
     */
    internal class ItemLayoutListener(
        private val view: View,
        private val bidsModel: DriverBidList,
        private val adapter: BidsAdapter,
        private val viewHolder: RecyclerView.ViewHolder
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                BidAnalytics.trackBidCardShown(bidsModel.bidIndex)
                adapter.animateItem(viewHolder.itemView)
            }
        }
    }

    // Updates the remaining time of a bid once a second until its offer ends.
    internal class CountdownTicker(
        private val endDate: Date,
        private val holder: BidViewHolder,
        private val adapter: BidsAdapter,
        private val position: Int,
        private val bidsModel: DriverBidList
    ) : Runnable {
        /**
         * The time left is split into minutes and seconds: 125,000 ms gives 2 minutes and 5
         * seconds, shown as "02:05". The progress bar is set to the same remaining milliseconds.
         */
        override fun run() {
            val currentDate = Date()
            val diffMillis = endDate.time - currentDate.time
            val minutes = diffMillis / (60 * 1000)
            val seconds = diffMillis % (60 * 1000) / 1000
            val expiringTime = String.format(Locale.US, "%02d:%02d", minutes, seconds)
            holder.progressBar.progress = diffMillis.toInt()
            holder.expiryTime.text = expiringTime
            // Once the current time is past endDate, the bid is passed to onBidAccepted and the
            // ticker stops re-posting itself. Otherwise it runs again after 1000 ms.
            if (currentDate.after(endDate)) {
                adapter.bids?.getOrNull(position)
                adapter.onItemClickListener.onBidAccepted(bidsModel)
                return
            }
            adapter.handler.postDelayed(this, 1000)
        }
    }
}
