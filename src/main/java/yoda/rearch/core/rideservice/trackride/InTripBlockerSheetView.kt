/*
 * Fills an inflated in-trip blocker bottom sheet from an InTripBlockerSheetUiModel. The
 * constructor inflates the layout and looks up each child view once, so parentLayout is ready for
 * the caller to place in a sheet before bind is first called. Each bind rewrites the texts, the
 * positive button's start drawable, the payment image and the icon and offer lists, and wires
 * clicks to the model's SheetListener. The title is either plain text or a running countdown. The
 * countdown's cancel action is kept between binds so a rebind stops the old timer first.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import daltetia.setBitmapOrIcon
import yoda.extensions.bindCountdown
import yoda.payment.model.InstrumentAttributes
import yoda.payment.model.PaymentOffer
import yoda.utils.ObjectsUtils

/**
 * Responsible for binding UI Model Data to view of in-track bottom sheet.
 */
class InTripBlockerSheetView(private val context: Context) {

    private lateinit var title: AppCompatTextView
    private lateinit var subTitle: AppCompatTextView
    private lateinit var iconList: RecyclerView
    private lateinit var fareText: AppCompatTextView
    private lateinit var iconPayment: AppCompatImageView
    private lateinit var paymentText: AppCompatTextView
    private lateinit var paymentLayout: View
    private lateinit var positiveButton: AppCompatTextView
    private lateinit var negativeButton: AppCompatTextView
    private lateinit var offerList: RecyclerView
    /**
     * The root of the sheet is inflated without a parent, and callers attach it to their own
     * container.
     */
    lateinit var parentLayout: ConstraintLayout
    /**
     * Cancels the countdown started by the latest bind, or is null when no countdown runs.
     * bindTitle invokes it and clears it before every rebind.
     */
    private var cancelCountdown: (() -> Unit)? = null

    init {
        initViews()
    }

    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        // A null root with attachToRoot false returns the layout unattached, so the cast to
        // ConstraintLayout relies on the layout's root being one.
        parentLayout = inflater.inflate(R.layout.intrip_blocker_bottom_sheet,null,false) as ConstraintLayout
        title = parentLayout.findViewById(R.id.title)
        subTitle = parentLayout.findViewById(R.id.sub_title)
        iconList = parentLayout.findViewById(R.id.instrument_icons)
        fareText = parentLayout.findViewById(R.id.fareText)
        iconPayment = parentLayout.findViewById(R.id.img_payment)
        paymentText = parentLayout.findViewById(R.id.tv_payment)
        paymentLayout = parentLayout.findViewById(R.id.view_payment_click)
        positiveButton = parentLayout.findViewById(R.id.btn_positive)
        negativeButton = parentLayout.findViewById(R.id.btn_negative)
        offerList = parentLayout.findViewById(R.id.offers_list)
    }

    private fun setIcons(iconsList: ArrayList<TrackRideIconAdapter.IconData>?) {
        // If the list fails the check, the row is hidden and any adapter from an earlier bind
        // stays attached.
        if (ObjectsUtils.isNotEmptyList(iconsList)) {
            // Each bind sets a new horizontal layout manager and adapter, replacing those from an
            // earlier bind.
            iconList.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)
            iconList.adapter = TrackRideIconAdapter(iconsList!!)
            iconList.visibility = View.VISIBLE
        }
        else iconList.visibility = View.GONE
    }

    private fun setOffers(offersListItems: ArrayList<PaymentOffer>?, listener: SheetListener?) {
        when {
            ObjectsUtils.isNotEmptyList(offersListItems) -> {
                offerList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                offerList.adapter = PaymentOffersAdapter(offersListItems!!, listener)
                offerList.visibility = View.VISIBLE
                // Offers take the place of the instrument icons. bind calls setIcons first, so
                // this line hides the icon row even when setIcons has just shown it.
                iconList.visibility = View.GONE
            }

            else -> offerList.visibility = View.GONE
        }
    }

    /**
     * Responsible for setting title.
     * In case of countdown start a countdown timer.
     */
    private fun bindTitle(uiModel : InTripBlockerSheetUiModel){
        // Stopping the earlier timer first keeps an old countdown from writing over the title set
        // below.
        cancelCountdown?.invoke()
        cancelCountdown = null
        if(uiModel.isCountdown && ObjectsUtils.isNotEmpty(uiModel.title)){
            // The returned timer is started here, and a lambda that cancels it is kept for the
            // next bind.
            val timer = title.bindCountdown(
                uiModel.countdownStart,
                1000,
                uiModel.countdownEnd,
                uiModel.title!!,
                "time",
                context.resources.getString(R.string.avoid_cash_pay_online_text)
            )
            timer.start()
            cancelCountdown = { timer.cancel() }
        }else title.text = uiModel.title
    }

    fun bind(uiModel: InTripBlockerSheetUiModel) {
        bindTitle(uiModel)
        subTitle.text = uiModel.subTitle
        fareText.text = uiModel.fare
        paymentText.text = uiModel.paymentText
        positiveButton.text = uiModel.positiveText
        negativeButton.text= uiModel.negativeText
        // The other branch clears all four drawables, which removes an icon left by an earlier
        // bind that had showPositiveIcon set.
        if (uiModel.showPositiveIcon) {
            positiveButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icr_single_click,
                0,
                0,
                0
            )
        }
        else {
            positiveButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        }
        iconPayment.setBitmapOrIcon(uiModel.paymentBitmap,uiModel.iconRes)
        setIcons(uiModel.icons)
        // When showOffers is false, the offer row keeps the visibility from the earlier bind, and
        // setIcons alone decides the icon row.
        if (uiModel.showOffers) {
            setOffers(uiModel.offers,uiModel.listener)
        }
        // Listeners are only replaced when the model has one. With a null listener, the buttons
        // keep any handlers from an earlier bind.
        uiModel.listener?.let { listener ->
            positiveButton.setOnClickListener {
                listener.onPositiveClick()
            }
            negativeButton.setOnClickListener {
                listener.onNegativeClick()
            }
            paymentLayout.setOnClickListener {
                // Taps on the payment area report offerClick as false. PaymentOffersAdapter
                // receives the same listener for offer taps.
                listener.onPaymentClick(false)
            }
        }
    }

    /**
     * A mutable holder that the caller fills and bind reads field by field. Unset strings stay
     * null and unset numbers stay zero.
     */
    class InTripBlockerSheetUiModel {
        var title: String? = null
        var subTitle: String? = null
        var fare: String? = null
        var paymentText: String? = null
        var iconRes: Int = 0
        var paymentBitmap: Bitmap? = null
        var icons:  ArrayList<TrackRideIconAdapter.IconData>? = null
        var positiveText: String? = null
        var negativeText: String? = null
        var showPositiveIcon:Boolean = false
        var isCountdown:Boolean = false
        var countdownStart:Long = 0
        var countdownEnd:Long = 0
        var showOffers:Boolean = false
        var offers: ArrayList<PaymentOffer>? = null
        var listener: SheetListener? = null

        // The names the payment blocker presenter uses; each is the field above of the same role.
        var header: String? get() = title; set(value) { title = value }
        var subHeader: String? get() = subTitle; set(value) { subTitle = value }
        var ctaPay: String? get() = positiveText; set(value) { positiveText = value }
        var ctaNotPay: String? get() = negativeText; set(value) { negativeText = value }
        var timerEnabled: Boolean get() = isCountdown; set(value) { isCountdown = value }
        var etaMillis: Long get() = countdownStart; set(value) { countdownStart = value }
        var cutOffWarningTime: Long get() = countdownEnd; set(value) { countdownEnd = value }
        var iconImage: Bitmap? get() = paymentBitmap; set(value) { paymentBitmap = value }
        var paymentName: String? get() = paymentText; set(value) { paymentText = value }
        var instrumentItems: ArrayList<TrackRideIconAdapter.IconData>? get() = icons; set(value) { icons = value }
        var instrumentAttributes: InstrumentAttributes? = null
        var sheetId: String? = null
        var offerTitle: String? = null
        var offerAmount: String? = null
    }

    /**
     * Callbacks for the sheet's positive and negative buttons and its payment area, also handed to
     * PaymentOffersAdapter.
     */
    interface SheetListener {
        fun onPositiveClick()
        fun onNegativeClick()
        fun onPaymentClick(offerClick:Boolean)
    }
}
