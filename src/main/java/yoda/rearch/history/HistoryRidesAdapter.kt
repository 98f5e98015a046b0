/*
 * Shows a user's history as a RecyclerView list: one row per AllRidesModel, then a single footer
 * row whose progress bar setShowFooter toggles. setFilterType picks one view type for all data
 * rows (ride, parcel or food). onCreateViewHolder inflates the layout and holder for that type and
 * passes the HistoryItemListener, so row clicks report the adapter position. onBindViewHolder
 * reads the model at the same position and sets each holder's visibility and text, mostly from
 * rideDetails.status. setHistoryList swaps the data and redraws every row, while the filter and
 * footer setters do not redraw on their own.
 */
package yoda.rearch.history

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.ui.widgets.OlaProgressBar

import yoda.rearch.models.myrides.AllRidesModel
import yoda.rearch.models.myrides.CarDetailsModel
import yoda.rearch.models.myrides.DriverDetailsModel
import yoda.rearch.myrides.Helper
import yoda.utils.ObjectsUtils

class HistoryRidesAdapter(context: Context?, private var listener: HistoryItemListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Data rows map one-to-one to indices here. getItemCount treats null like an empty list, so
     * only the footer row remains.
     */
    private var historyList: List<AllRidesModel>? = null
    /**
     * Used for image loading; bindCarImage skips loading when it is null.
     */
    private var context: Context? = context

    /**
     * Read only when the footer row binds, so a change appears only after that row is bound again,
     * for example after setHistoryList.
     */
    private var showFooter = false
    /**
     * Starts as FOOTER_VIEW_TYPE until setFilterType replaces it; getItemType returns it for every
     * row except the last.
     */
    private var filterViewType = FOOTER_VIEW_TYPE

    /**
     * Keeps the given list reference and rebinds every row, since no per-item change is computed.
     * The footer row is rebound too, which applies the current showFooter.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setHistoryList(historyModelList: List<AllRidesModel>?) {
        historyList = historyModelList
        notifyDataSetChanged()
    }

    /**
     * Maps the tab id to a row type: "package" gives PARCEL_VIEW_TYPE and "food" gives
     * FOOD_VIEW_TYPE, while "rides", null or any other value gives RIDES_VIEW_TYPE. It does not
     * notify, so rows already bound keep their old type until the next rebind.
     */
    fun setFilterType(filterType: String?) {
        this.filterViewType = when (filterType) {
            "package" -> PARCEL_VIEW_TYPE
            "food" -> FOOD_VIEW_TYPE
            "rides" -> RIDES_VIEW_TYPE
            else -> RIDES_VIEW_TYPE
        }
    }

    fun setShowFooter(status: Boolean) {
        showFooter = status
    }

    /**
     * Loads the driver photo, cropped to a circle, into the holder's driver image, with the cab
     * placeholder showing meanwhile. It loads only when ObjectsUtils.isNonNull accepts the
     * details.
     */
    private fun bindDriverPhoto(holder: RideViewHolder, driverDetailsModel: DriverDetailsModel?) {
        if (ObjectsUtils.isNonNull(driverDetailsModel)) {
            GlideHelper.withContext(context!!).load(driverDetailsModel?.driverPhoto)
                    .placeholder(R.drawable.place_holder_cabs).override(Int.MIN_VALUE, Int.MIN_VALUE)
                    .circleCrop().into(holder.driverImage)
        }
    }

    /**
     * Loads carIcon when ObjectsUtils.isNotEmpty accepts it and vehicleImageUrl otherwise. The
     * placeholder is the icon Helper.getCabCategoryIcon picks for the car's categoryId.
     */
    private fun bindCarImage(holder: RideViewHolder, carModel: CarDetailsModel?) {
        if (ObjectsUtils.isNonNull(carModel)) {
            var vehicleImageUrl: String? = null
            val vehicleImageResId: Int = Helper.getCabCategoryIcon(carModel?.categoryId)
            context?.let {
                GlideHelper.withContext(it)
                        .load(if (ObjectsUtils.isNotEmpty(carModel?.carIcon)) carModel?.carIcon else vehicleImageUrl)
                        .placeholder(vehicleImageResId)
                        .into(holder.vehicleImage)
            }
        }
    }

    /**
     * The last position is always the footer, and every other position takes the current filter
     * type, so all data rows share one type. With three items, positions 0 to 2 get filterViewType
     * and position 3 gets FOOTER_VIEW_TYPE.
     */
    private fun getItemType(position: Int): Int {
        return when {
            isFooterPosition(position) -> FOOTER_VIEW_TYPE
            else -> filterViewType
        }
    }

    /**
     * Depends on getItemCount, so the footer index moves with the list size.
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == itemCount - 1
    }

    // One extra row for the footer.
    override fun getItemCount(): Int = (historyList?.size ?: 0) + 1

    override fun getItemViewType(position: Int): Int = getItemType(position)

    /**
     * Any type other than PARCEL, FOOD or FOOTER gets the ride layout, and that is where
     * RIDES_VIEW_TYPE lands.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PARCEL_VIEW_TYPE -> {
                val parcelItemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.history_parcel_item, parent, false)
                ParcelViewHolder(parcelItemLayoutView, listener)
            }
            FOOD_VIEW_TYPE -> {
                val historyItemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.history_food_item, parent, false)
                HistoryItemViewHolder(historyItemLayoutView, listener)
            }
            FOOTER_VIEW_TYPE -> {
                val footerLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.my_rides_footer_view, parent, false)
                FooterViewHolder(footerLayoutView)
            }
            else -> {
                val vItem = LayoutInflater.from(parent.context).inflate(R.layout.history_rides_item, parent, false)
                RideViewHolder(vItem, listener)
            }
        }
    }

    /**
     * Branches on the same type getItemViewType reported for this position, so each cast matches
     * the holder onCreateViewHolder built for that type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            RIDES_VIEW_TYPE -> {
                val rideViewHolder = viewHolder as RideViewHolder
                // The footer never sits at a data index, so position indexes historyList directly.
                val rideModel: AllRidesModel? = historyList?.get(position)
                // Driver and car images are hidden for CANCELLED and PAYMENT_PENDING rides. Any
                // other status, including a null model or status, shows and loads them.
                if (rideModel?.rideDetails?.status != "CANCELLED" && rideModel?.rideDetails?.status != "PAYMENT_PENDING") {
                    rideViewHolder.driverImage.visibility = View.VISIBLE
                    rideViewHolder.vehicleImage.visibility = View.VISIBLE
                    bindDriverPhoto(rideViewHolder, historyList?.get(position)?.driverDetails)
                    bindCarImage(rideViewHolder, historyList?.get(position)?.carDetails)
                } else {
                    rideViewHolder.driverImage.visibility = View.GONE
                    rideViewHolder.vehicleImage.visibility = View.GONE
                }
                rideViewHolder.dateView.text = rideModel?.rideDetails?.datetime_text
                // The fare is shown whenever it is non-null, even when it is empty.
                if (rideModel?.rideDetails?.totalFare != null) {
                    rideViewHolder.amountView.visibility = View.VISIBLE
                    rideViewHolder.amountView.text = rideModel.rideDetails?.totalFare
                } else {
                    rideViewHolder.amountView.visibility = View.GONE
                }
                rideViewHolder.vehicleTypeView.text = rideModel?.carDetails?.categoryText
                rideViewHolder.dropAddressView.text = rideModel?.rideDetails?.addressText
                // Each branch sets every status view because holders are recycled, and a view left
                // untouched would keep the state of the row bound there before. Example: a
                // SCHEDULED ride shows scheduledView with its statusText, and trackView only when
                // canTrackRide is true.
                when (rideModel?.rideDetails?.status) {
                    "COMPLETED" -> {
                        rideViewHolder.canceledView.visibility = View.GONE
                        rideViewHolder.trackView.visibility = View.GONE
                        rideViewHolder.scheduledView.visibility = View.GONE
                        rideViewHolder.processingLayout.visibility = View.GONE
                    }
                    "SCHEDULED" -> {
                        rideViewHolder.canceledView.visibility = View.GONE
                        if (rideModel?.permissionsModel?.canTrackRide == true) {
                            rideViewHolder.trackView.visibility = View.VISIBLE
                        } else {
                            rideViewHolder.trackView.visibility = View.GONE
                        }
                        rideViewHolder.scheduledView.visibility = View.VISIBLE
                        rideViewHolder.scheduledView.text = rideModel.rideDetails?.statusText
                        rideViewHolder.processingLayout.visibility = View.GONE
                    }
                    "CANCELLED" -> {
                        rideViewHolder.canceledView.visibility = View.VISIBLE
                        rideViewHolder.trackView.visibility = View.GONE
                        rideViewHolder.scheduledView.visibility = View.GONE
                        rideViewHolder.canceledView.text = rideModel.rideDetails?.statusText
                        rideViewHolder.processingLayout.visibility = View.GONE
                    }
                    "ONGOING" -> {
                        rideViewHolder.canceledView.visibility = View.GONE
                        rideViewHolder.scheduledView.visibility = View.GONE
                        rideViewHolder.processingLayout.visibility = View.GONE
                        if (rideModel.permissionsModel?.canTrackRide == true) {
                            rideViewHolder.trackView.visibility = View.VISIBLE
                        } else {
                            rideViewHolder.trackView.visibility = View.GONE
                        }
                    }
                    "PAYMENT_PENDING" -> {
                        rideViewHolder.canceledView.visibility = View.GONE
                        rideViewHolder.trackView.visibility = View.GONE
                        rideViewHolder.scheduledView.visibility = View.GONE
                        // Payment-pending rows show the processing layout with the status text, in
                        // place of the other labels.
                        rideViewHolder.processingLayout.visibility = View.VISIBLE
                        rideViewHolder.paymentProcessingView.text = rideModel.rideDetails?.statusText
                    }
                    else -> {
                        // Unknown or null statuses hide every status view.
                        rideViewHolder.canceledView.visibility = View.GONE
                        rideViewHolder.trackView.visibility = View.GONE
                        rideViewHolder.scheduledView.visibility = View.GONE
                        rideViewHolder.processingLayout.visibility = View.GONE
                    }
                }
            }
            PARCEL_VIEW_TYPE -> {
                val parcelViewHolder = viewHolder as ParcelViewHolder
                //Parcel Model data
                val model: AllRidesModel? = historyList?.get(position)
                parcelViewHolder.dateText.text = model?.rideDetails?.datetime_text
                // The label is prefixed only when packageType is non-null, and cleared otherwise.
                // For "Box", the text becomes "Package type - Box".
                parcelViewHolder.packageTypeText.text = model?.rideDetails?.packageType?.let {
                    "Package type - ".plus(it)
                }

                if (model?.rideDetails?.totalFare != null) {
                    parcelViewHolder.priceText.visibility = View.VISIBLE
                    parcelViewHolder.priceText.text = model.rideDetails?.totalFare
                } else {
                    parcelViewHolder.priceText.visibility = View.GONE
                }

                // For parcels, the track-order link shows only for SCHEDULED and ONGOING, and its
                // click goes to onTrackOrderClick. COMPLETED shows the delivered block with
                // statusText, CANCELLED shows the cancelled text, and any other status hides all
                // three.
                when (model?.rideDetails?.status) {
                    "COMPLETED" -> {
                        parcelViewHolder.trackOrderText.visibility = View.GONE
                        parcelViewHolder.deliveredLayout.visibility = View.VISIBLE
                        parcelViewHolder.deliveredText.text = model.rideDetails?.statusText
                        parcelViewHolder.canceledText.visibility = View.GONE
                    }
                    "SCHEDULED" -> {
                        parcelViewHolder.trackOrderText.visibility = View.VISIBLE
                        parcelViewHolder.deliveredLayout.visibility = View.GONE
                        parcelViewHolder.canceledText.visibility = View.GONE
                    }
                    "CANCELLED" -> {
                        parcelViewHolder.trackOrderText.visibility = View.GONE
                        parcelViewHolder.deliveredLayout.visibility = View.GONE
                        parcelViewHolder.canceledText.visibility = View.VISIBLE
                        parcelViewHolder.canceledText.text = model.rideDetails?.statusText
                    }
                    "ONGOING" -> {
                        parcelViewHolder.trackOrderText.visibility = View.VISIBLE
                        parcelViewHolder.deliveredLayout.visibility = View.GONE
                        parcelViewHolder.canceledText.visibility = View.GONE
                    }
                    else -> {
                        parcelViewHolder.trackOrderText.visibility = View.GONE
                        parcelViewHolder.deliveredLayout.visibility = View.GONE
                        parcelViewHolder.canceledText.visibility = View.GONE
                    }
                }
            }
            FOOTER_VIEW_TYPE -> {
                val footerViewHolder = viewHolder as FooterViewHolder
                // The footer row is always present; showFooter only decides whether its progress
                // bar is visible.
                footerViewHolder.progressBar.visibility = if (!showFooter) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
    }

    /**
     * Holds the footer's progress bar, looked up once when the holder is created.
     */
    class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal val progressBar: OlaProgressBar = v.findViewById(R.id.rides_progress)
    }

    /**
     * Looks up its views once and wires clicks in init, so binding only sets text and visibility.
     */
    class ParcelViewHolder(parcelItemLayoutView: View, navigator: HistoryItemListener?)
        : RecyclerView.ViewHolder(parcelItemLayoutView) {

        internal val dateText: TextView = parcelItemLayoutView.findViewById(R.id.tv_parcel_date)
        internal val packageTypeText: TextView = parcelItemLayoutView.findViewById(R.id.tv_parcel_package_type)
        internal val priceText: TextView = parcelItemLayoutView.findViewById(R.id.tv_parcel_price)
        internal val deliveredLayout: LinearLayout = parcelItemLayoutView.findViewById(R.id.ll_delivered)
        internal val deliveredText: TextView = parcelItemLayoutView.findViewById(R.id.tv_delivered)
        internal val trackOrderText: TextView = parcelItemLayoutView.findViewById(R.id.tv_parcel_track_order)
        internal val canceledText: TextView = parcelItemLayoutView.findViewById(R.id.tv_parcel_canceled)

        /**
         * The listeners read adapterPosition at click time rather than capturing a position, so a
         * recycled holder reports its current row. RecyclerView gives NO_POSITION (-1) when the
         * holder is no longer bound to an item, and that value is passed on unchanged.
         */
        init {
            parcelItemLayoutView.setOnClickListener {
                navigator?.onItemClick(adapterPosition)
            }
            trackOrderText.setOnClickListener {
                navigator?.onTrackOrderClick(adapterPosition)
            }
        }
    }

    /**
     * Row type ids returned by getItemViewType. They must stay distinct, because
     * onCreateViewHolder and onBindViewHolder branch on them.
     */
    companion object {
        const val RIDES_VIEW_TYPE = 1
        const val PARCEL_VIEW_TYPE = 2
        const val FOOD_VIEW_TYPE = 3
        const val FOOTER_VIEW_TYPE = 4
    }
}
