/*
 * Holds the views of one bid card row, each looked up by id on first access and then cached by
 * lazy, plus the countdown runnable that BidsAdapter last posted for this row. BidsAdapter fills
 * these views when it binds a row and calls cancelAnimation when the row leaves the window.
 */
package yoda.rearch.allocation.ui

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R

class BidViewHolder(private val bidsItemLayoutView: View) : RecyclerView.ViewHolder(bidsItemLayoutView) {

    /**
     * Only cancelAnimation reads this root layout.
     */
    private val rootLayout by lazy { bidsItemLayoutView.findViewById<ConstraintLayout>(R.id.root) }
    val vehicleImage by lazy { bidsItemLayoutView.findViewById<ImageView>(R.id.auto_image) }
    val priceText by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.price_text) }
    val reachTimeText by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.reach_time_text) }
    val nameText by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.auto_name_text) }
    val ratingText by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.rating_text) }
    val rejectButton by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.reject_button) }
    val acceptButton by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.accept_button) }
    val progressBar by lazy { bidsItemLayoutView.findViewById<ProgressBar>(R.id.progress_bar) }
    val offerText by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.offer_text) }
    val expiryTime by lazy { bidsItemLayoutView.findViewById<TextView>(R.id.expiry_time) }
    /** The countdown now posted for the bid bound here; a rebind removes it before posting its own. */
    var countdown: Runnable? = null

    /**
     * Stops any animation running on the root layout; BidsAdapter calls this from
     * onViewDetachedFromWindow.
     */
    fun cancelAnimation() {
        rootLayout.clearAnimation()
    }
}
