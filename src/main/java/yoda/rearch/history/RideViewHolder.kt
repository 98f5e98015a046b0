/*
 * Holds the child views of one ride history row and forwards taps on the row to a
 * HistoryItemListener. The constructor looks up each child view once by id, so binding code can
 * set them without repeated lookups. It also attaches two click handlers, one on the whole row and
 * one on the track view. Both handlers pass the holder's current adapter position, so the listener
 * must resolve the item itself. A null listener makes taps do nothing.
 */
package yoda.rearch.history

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R

class RideViewHolder(ridesItemLayoutView: View, navigator: HistoryItemListener?) :
    RecyclerView.ViewHolder(ridesItemLayoutView) {

    val dateView: TextView

    val amountView: TextView

    val scheduledView: TextView

    val canceledView: TextView

    val trackView: TextView

    val vehicleTypeView: TextView

    val processingLayout: LinearLayout

    val vehicleImage: ImageView

    val driverImage: ImageView

    val dropAddressView: TextView
    val paymentProcessingView: TextView

    /**
     * The fields are declared non-null, so each id is expected to exist in the inflated row layout
     * with the matching view type.
     */
    init {
        dateView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_ride_date)
        amountView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_ride_amount)
        scheduledView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_scheduled)
        canceledView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_ride_canceled)
        trackView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_track_ride)
        vehicleTypeView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_vehicle_type)
        processingLayout = ridesItemLayoutView.findViewById<LinearLayout>(R.id.ll_processing)
        vehicleImage = ridesItemLayoutView.findViewById<ImageView>(R.id.iv_vehicle)
        driverImage = ridesItemLayoutView.findViewById<ImageView>(R.id.iv_driver)
        dropAddressView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_drop_address)
        paymentProcessingView = ridesItemLayoutView.findViewById<TextView>(R.id.tv_payment_processing)
        // Inside init, this is the holder itself, so the handler reads the position at click time
        // rather than at bind time.
        ridesItemLayoutView.setOnClickListener { onCardClick(navigator, this, it) }
        // A tap on the track view goes to this handler and not to the row's handler, so it reaches
        // onTrackOrderClick instead of onItemClick.
        trackView.setOnClickListener { onTrackClick(navigator, this, it) }
    }

    companion object {

        private fun onCardClick(navigator: HistoryItemListener?, holder: RideViewHolder, view: View) {
            // adapterPosition reflects moves and inserts made after binding, and it can be
            // RecyclerView.NO_POSITION while the item is being removed.
            navigator?.onItemClick(holder.adapterPosition)
        }

        private fun onTrackClick(navigator: HistoryItemListener?, holder: RideViewHolder, view: View) {
            navigator?.onTrackOrderClick(holder.adapterPosition)
        }
    }
}
