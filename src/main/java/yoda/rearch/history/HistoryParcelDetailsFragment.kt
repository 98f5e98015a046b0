/*
 * Shows the details of one past parcel delivery: date, cancel status or driver card, pickup and
 * drop addresses, sender and receiver contacts, a fare breakup and an optional support entry.
 * onCreate reads the booking id, category and reference number from the arguments, and these must
 * be set before onCreateView runs observeRide. observeRide starts the fetch on the view model and
 * observes its LiveData; a progress dialog stays up until the first result arrives. The observer
 * fills the bound views and builds the billing card in code from headers, rows and divider lines.
 * A support click reads the latest observed ride and passes a parameter map to the self-serve
 * page.
 */
package yoda.rearch.history

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import com.lorvinor.customer.GlideHelper
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.databinding.FragmentHistoryParcelDetailsBinding
import com.lorvinor.customer.ui.utils.SelfServeHelper
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.models.myrides.BillingDetails
import yoda.rearch.models.myrides.BreakupDetail
import yoda.rearch.models.myrides.DriverDetails
import yoda.rearch.models.myrides.RideDetails
import yoda.ui.GreyProgressDialog
import yoda.utils.ObjectsUtils

class HistoryParcelDetailsFragment : BaseFragment() {

    private var progressDialog: GreyProgressDialog? = null
    /**
     * Only set inside trackSupportClick, from the latest observed value; whether it is non-null
     * decides if the booking reference number goes into the support parameters.
     */
    private var rideDetails: RideDetails? = null
    private var bookingId: String? = null
    private var carCategory: String? = null
    lateinit var binding: FragmentHistoryParcelDetailsBinding
    /**
     * Assigned in observeRide and read only when support is clicked, so it is set by the time the
     * support card can be tapped.
     */
    private var dataManager: DataManager? = null
    private var bookingRefNo: String? = null

    private val viewModel: HistoryListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; each string may still be null, and
        // bookingId and carCategory are unwrapped with !! later in observeRide.
        val arguments = arguments!!
        bookingId = arguments.getString("booking_id")
        carCategory = arguments.getString("car_category")
        bookingRefNo = arguments.getString("booking_ref_no")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentHistoryParcelDetailsBinding.inflate(inflater, container, false)
        binding.navigationIcon?.setOnClickListener { activity?.onBackPressed() }
        AccessibilityUtils.postFocusEvent(binding.toolbar)
        observeRide()
        // The dialog is created after the observer is registered, but LiveData delivers nothing
        // until the view lifecycle is started, so the dismiss in the observer cannot run before
        // this point.
        progressDialog = GreyProgressDialog()
        showProgressDialog()
        return binding.root
    }

    /**
     * Builds one section title for the billing card. The 24 top and bottom margins are raw pixels,
     * not dp, so the spacing changes with screen density.
     */
    private fun addBillingHeader(headerValue: String, billingDetailsCard: LinearLayout) {

        val headerView = TextView(context)
        headerView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            this.resources.getDimension(R.dimen.xmedium)
        )
        headerView.setTypeface(
            ResourcesCompat.getFont(
                requireContext(),
                R.font.roboto_medium
            )
        )
        headerView.setTextColor(
            this.resources.getColor(R.color.ola_text_pitch_black_86)
        )

        headerView.text = headerValue
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Add header to the billing details card
        params.setMargins(
            0,
            24,
            0,
            24
        )
        billingDetailsCard.addView(headerView, params)
    }

    /**
     * A solid divider uses the grey line height dimension and a colour resource. A dotted divider
     * uses the dot drawable at wrap height, so the drawable sets its own thickness. Both get large
     * margins above and below.
     */
    private fun addDividerLine(layout: LinearLayout, isDotted: Boolean): View {
        var dividerHeight = getDimensionPixels(
            R.dimen.ola_grey_line_height
        )
        var color = R.color.track_ride_billing_line
        if (isDotted) {
            dividerHeight = LinearLayout.LayoutParams.WRAP_CONTENT
            // The variable now holds a drawable id instead of a colour id; setBackgroundResource
            // accepts either.
            color = R.drawable.dot_drawble
        }
        val divider: View = ImageView(context)
        divider.setBackgroundResource(color)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight
        )
        params.setMargins(
            0, getDimensionPixels(R.dimen.margin_large), 0,
            getDimensionPixels(R.dimen.margin_large)
        )
        layout.addView(divider, params)
        return divider
    }

    /**
     * Rows whose showDivider is true get a solid line above and below, and a null or false flag
     * gives a plain row. For example [A, B(showDivider), C] gives A, line, B, line, C. Two flagged
     * rows next to each other leave two lines between them.
     */
    private fun addBreakupDetails(breakupDetail: List<BreakupDetail>) {
        for (fare in breakupDetail){
            if (fare.showDivider == true){
                addDividerLine(binding.billingDetailsCard, false)
                addBreakupRow(fare)
                addDividerLine(binding.billingDetailsCard,false)
            }else{
                addBreakupRow(fare)
            }
        }
    }

    /**
     * Adds one horizontal row to the billing card, with the name taking 80% of the width by weight
     * and the value taking 20%, right aligned.
     */
    private fun addBreakupRow(it: BreakupDetail){
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 14, 0, 14)
        val textSize = this.resources.getDimension(R.dimen.xsmall)
        // A null bold flag counts as not bold.
        val font = if (ObjectsUtils.isNonNull(it.bold) && it.bold!!){
            R.font.roboto_medium
        }else{
            R.font.roboto_regular
        }
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.HORIZONTAL
        layout.layoutParams = params
        val txt1 = TextView(requireContext())
        txt1.text = it.displayName
        txt1.layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0.8f
        )
        txt1.setTextColor(this.resources.getColor(R.color.dk_black_181))
        txt1.setTypeface(
            ResourcesCompat.getFont(
                requireContext(), font
            )
        )
        if (it.textColor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on any other string. This replaces the default colour set
            // just above.
            txt1.setTextColor(Color.parseColor(it.textColor))
        } else {
            txt1.setTextColor(this.resources.getColor(R.color.dk_black_181))
        }
        txt1.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            this.resources.getDimension(R.dimen.small)
        )
        val txt2 = TextView(requireContext())
        // The amount wins over value, and when both are null the value column stays empty.
        if (it.amount != null) {
            txt2.text = it.amount.toString()
        } else if (it.value != null) {
            txt2.text = it.value.toString()
        }
        txt2.layoutParams =
            LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f
            )
        txt2.gravity = Gravity.END
        if (it.textColor != null) {
            txt2.setTextColor(Color.parseColor(it.textColor))
        } else {
            txt2.setTextColor(this.resources.getColor(R.color.dk_black_181))
        }
        txt2.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            this.resources.getDimension(R.dimen.small)
        )
        txt2.typeface = ResourcesCompat.getFont(
            requireContext(), font
        )
        layout.addView(txt1)
        layout.addView(txt2)
        binding.billingDetailsCard.addView(layout)
    }

    /**
     * A null argument hides the whole card. Otherwise the old views are cleared first, so a second
     * LiveData delivery rebuilds the card instead of adding rows twice.
     */
    private fun renderBillingDetails(billingDetails: BillingDetails?) {
        if (billingDetails == null) {
            binding.billingDetailsCard.visibility = View.GONE
            return
        }
        binding.billingDetailsCard.removeAllViews()
        billingDetails.fareBreakup.let { fareBreakupList ->
            fareBreakupList?.forEach {
                it.header?.let {
                    addBillingHeader(it, binding.billingDetailsCard)
                }
                // breakupDetails holds several lists, and each list is laid out in turn under the
                // same header.
                it.breakupDetails?.forEach {
                    addBreakupDetails(it)
                }
            }
        }
    }

    private fun getDimensionPixels(dimResource: Int): Int {
        return this.resources.getDimensionPixelSize(dimResource)
    }

    @SuppressLint("SetTextI18n")
    private fun observeRide() {
        // Assumes the application object is an OlaApp; any other Application type makes this cast
        // throw.
        dataManager = (requireActivity().application as OlaApp).dataManager2
        // Runs on every view creation, so coming back from the back stack fetches again.
        viewModel.fetchRideDetails(bookingId!!, carCategory!!)
        // If detailsLive is null, nothing is observed and the progress dialog is never dismissed.
        viewModel.detailsLive?.observe(viewLifecycleOwner)
        { rideDetailResponse ->
            dismissProgressDialog()
            binding.dateText.text = rideDetailResponse.ride?.rideDetails?.datetimeText
            // The String? equals extension returns false for a null status, so a missing status
            // takes the non-cancelled branch. The match is case-sensitive.
            if (rideDetailResponse.ride?.rideDetails?.status.equals("CANCELLED")) {
                binding.cancelText.visibility = View.VISIBLE
                binding.cancelText.text = rideDetailResponse.ride?.rideDetails?.statusText
                binding.driverProfileDataCard.visibility = View.GONE
            } else {
                binding.cancelText.visibility = View.GONE
                binding.driverProfileDataCard.visibility = View.VISIBLE
                // Null driver details leave the driver card visible with whatever the layout
                // already holds.
                rideDetailResponse.ride?.driverDetails?.let {
                    renderDriverDetails(it)
                }
            }
            binding.collectAddress.text = rideDetailResponse.ride?.rideDetails?.pickupAddress
            binding.deliverAddress.text = rideDetailResponse.ride?.rideDetails?.dropAddress
            // Sender fields are written only when non-empty, otherwise the layout text stays. A
            // phone of 12345 is shown as "(12345)".
            if (ObjectsUtils.isNonNull(rideDetailResponse.ride?.packageInfo)) {
                if (ObjectsUtils.isNonNull(rideDetailResponse.ride?.packageInfo?.sender)) {
                    if (ObjectsUtils.isNotEmpty(rideDetailResponse.ride?.packageInfo?.sender?.name)) {
                        binding.collectName.text =
                            rideDetailResponse.ride?.packageInfo?.sender?.name
                    }
                    if (ObjectsUtils.isNotEmpty(rideDetailResponse.ride?.packageInfo?.sender?.phone)) {
                        binding.collectPhoneNumber.text =
                            "(".plus(rideDetailResponse.ride?.packageInfo?.sender?.phone.toString())
                                .plus(")")
                    }
                }
            }
            if (ObjectsUtils.isNonNull(rideDetailResponse.ride?.packageInfo)) {
                if (ObjectsUtils.isNonNull(rideDetailResponse.ride?.packageInfo?.receiver)) {
                    if (ObjectsUtils.isNotEmpty(rideDetailResponse.ride?.packageInfo?.receiver?.name)) {
                        binding.deliverName.text =
                            rideDetailResponse.ride?.packageInfo?.receiver?.name
                    }
                    if (ObjectsUtils.isNotEmpty(rideDetailResponse.ride?.packageInfo?.receiver?.phone)) {
                        binding.deliverPhoneNumber.text =
                            "(".plus(rideDetailResponse.ride?.packageInfo?.receiver?.phone.toString())
                                .plus(")")
                    }
                }
            }
            rideDetailResponse.ride?.billingDetails?.let {
                renderBillingDetails(it)
            }
            // There is no else branch, so when support is not enabled the card and line keep their
            // layout default visibility.
            if (rideDetailResponse.ride?.permissions?.isSupportEnabled == true) {
                binding.viewLine3.visibility = View.VISIBLE
                binding.supportCard.visibility = View.VISIBLE
                binding.supportCard.setOnClickListener {
                    trackSupportClick()
                }
            }
        }
    }

    // Opens the self-serve support page with the ride's booking parameters
    private fun trackSupportClick() {
        // Reads the value at click time, so it matches the latest ride that was observed.
        rideDetails = viewModel.detailsLive?.value?.ride?.rideDetails
        val parameters = HashMap<String, String>()
        val selfServeHelper = SelfServeHelper()
        selfServeHelper.addDeviceInfo(dataManager, parameters)
        selfServeHelper.addUserInfo(dataManager, parameters)
        bookingId?.let { parameters[BOOKING_ID] = it }
        carCategory?.let { parameters[BRAND] = it }
        // Throws if ride details exist but no booking_ref_no argument was passed.
        if (rideDetails != null) {
            parameters[BOOKING_REF_NO] = bookingRefNo!!
        }
        parameters[SOURCE_PAGE] = "PACKAGE"
        selfServeHelper.openPage(
            context, "my rides", parameters
        )
    }

    private fun renderDriverDetails(driverDetails: DriverDetails?) {
        if (driverDetails == null) {
            binding.driverProfileDataCard.visibility = View.GONE
            return
        }
        // Int.MIN_VALUE is Glide's original-size marker, so the photo is loaded at full size, then
        // cropped to a circle, with the orange dot shown until it loads.
        GlideHelper.withFragmentActivity(requireActivity())
            .load(driverDetails.driverPhoto).placeholder(R.drawable.dot_shape_orange)
            .override(Int.MIN_VALUE, Int.MIN_VALUE).circleCrop()
            .into(binding.driverImage)
        binding.driverName.text = driverDetails.name
        binding.deliveryType.text = driverDetails.deliverySubtitle
    }

    private fun showProgressDialog() {
        // showIfNotShown keeps the dialog from being added twice to the activity's fragment
        // manager.
        if (progressDialog != null) progressDialog?.showIfNotShown(requireActivity().supportFragmentManager)
    }

    fun dismissProgressDialog() {
        // Dismisses only a visible dialog, so later deliveries from the observer do nothing here.
        if ((progressDialog != null) && progressDialog?.isVisible == true) progressDialog?.dismiss()
    }

    /**
     * Keys for the self-serve parameter map; the booking id and reference keys use the same
     * strings as the fragment's argument keys.
     */
    companion object {
        private const val BOOKING_ID = "booking_id"
        private const val BOOKING_REF_NO = "booking_ref_no"
        private const val BRAND = "brand"
        private const val SOURCE_PAGE = "source_page"
    }
}
