/*
 * Shows a list of ride cards in a bottom sheet dialog that opens expanded and cannot be hidden by
 * dragging. The constructor builds the dialog and fills it, and show() displays it. This class is
 * the adapter's listener: a tap dismisses the dialog and then passes the card on to the
 * BottomSheetListener.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import yoda.rearch.models.RideCard

class RideCardsBottomSheet(context: Context, rideCardsList: List<RideCard>, private val listener: BottomSheetListener) : RideCardsAdapter.RideCardListener {
    private val dialog: BottomSheetDialog
    private val rideCards: List<RideCard> = rideCardsList

    init {
        // Inflated with no parent, because setContentView attaches it to the dialog's sheet
        // container afterwards.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), null, false)
        dialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        setupView(context, view)
    }

    private fun getLayoutId(): Int = R.layout.multi_tenant_track_ride_cards_bottom_sheet

    private fun setupView(context: Context, mainView: View) {
        dialog.setContentView(mainView)
        dialog.setCanceledOnTouchOutside(true)
        // mainView.parent is the sheet container only after setContentView, so this must follow
        // that call.
        val bottomSheetBehavior = BottomSheetBehavior.from(mainView.parent as View)
        // Dragging cannot hide the sheet, but a touch outside still cancels the dialog through the
        // line above.
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        val rvTenants = mainView.findViewById<View>(R.id.multi_tenant_rv) as RecyclerView
        rvTenants.setHasFixedSize(true)
        rvTenants.layoutManager = LinearLayoutManager(context)
        // This class is the adapter's listener, so taps come back through onRideCardClick.
        rvTenants.adapter = RideCardsAdapter(rideCards, this)
    }

    override fun onRideCardClick(rideCard: RideCard) {
        // The dialog closes before the outer listener gets the card.
        dismiss()
        listener.onRideCardClick(rideCard)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        dialog.show()
    }

    interface BottomSheetListener {
        fun onRideCardClick(rideCard: RideCard)
    }

}
